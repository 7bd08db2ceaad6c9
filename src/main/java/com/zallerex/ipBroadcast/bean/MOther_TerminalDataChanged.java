package com.zallerex.ipBroadcast.bean;

/**
 * 如果type为13，表示任一终端设备数据一旦发生改变，以下字段将被推送到前台。
 */
public class MOther_TerminalDataChanged {
    /**
     * This is pushed when dataType is 13 (DataChanged_Terminal). A taskQty below 0 means the queue
     * is at its maximum, not an error.
     */
    public String id;
    public String uId;
    public int taskQty;//任务数量。＜0任务队列最大值　=0任务队列为空　＞0任务队列数量
    public int volume;//设备音量。在线时，由终端上报及更改
    public String extend_status;//扩展属性：在线，表示设备已经在线。离线，表示设备已经离线。服务启用，表示设备服务已经启用。服务停用，表示设备服务已经停用。
    public String extend_ChildPartitionStatus;//扩展属性：终端设备父分区树正常，表示终端设备所属父分区一直到根节点其状态均为“启用”。终端设备父分区树异常，表示终端设备所属父分区一直到根节点任一节点其状态为“停用”。
    public String extend_LastSubmitDate;//扩展属性：终端设备最后在线时间
    public String taskType;//音源类型。取自服务器配置表tssever_config的taskType字段。
    public String taskAudioSource;//音源源。=0，表示broadcast_task;=1，表示vocie_cloud_task;=2，表示from face to face;=3，表示direct_dial_start;=4，表示fire_alarm;=5，表示from terminal;=6，表示from p_in;=7，表示from face to face;=8，表示from dial_terminal;=9，表示from dial_task;=10，表示vroup_call;=11，表示dynamic group.=12,表示from p_out;=13，表示from tel.=14，表示inter com。
    public String ip;//ip
    public String audioPlayMethod;//音频播放模式。:= D：表示按照时间顺序依次执行 := C：表示不等待其他版块播放完成，立即执行
}
