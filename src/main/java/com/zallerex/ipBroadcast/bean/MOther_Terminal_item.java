package com.zallerex.ipBroadcast.bean;

public class MOther_Terminal_item {
    public String id;//终端设备id
    public String uId;
    public String name;//终端设备名称
    /**
     * A negative value means the queue is full, so it is neither an error nor a count.
     */
    public int taskQty;//任务数量。＜0任务队列最大值　=0任务队列为空　＞0任务队列数量
    public int volume;//设备音量。在线时，由终端上报及更改
    public String taskType;//音源类型。取自服务器配置表tssever_config的taskType字段。
    public String taskAudioSource;//音源源。=0，表示broadcast_task;=1，表示vocie_cloud_task;=2，表示from face to face;=3，表示direct_dial_start;=4，表示fire_alarm;=5，表示from terminal;=6，表示from p_in;=7，表示from face to face;=8，表示from dial_terminal;=9，表示from dial_task;=10，表示vroup_call;=11，表示dynamic group.=12,表示from p_out;=13，表示from tel.=14，表示inter com。
    /**
     * The status adapter styles only "在线" green. Every other value shows red.
     */
    public String extend_status;//扩展属性：在线，表示设备已经在线。离线，表示设备已经离线。服务启用，表示设备服务已经启用。服务停用，表示设备服务已经停用。
    public String extend_IP;//扩展属性：IP，终端设备上报的IP

    public boolean isChecked;//是否被勾选
    /**
     * This shows or hides the child partition label in the status list.
     */
    public boolean isEnabledChildPartition;//是否被分配了子分区
}
