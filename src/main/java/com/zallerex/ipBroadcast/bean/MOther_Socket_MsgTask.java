/*
 * Pairs a string id with an integer taskId for one task.
 */
package com.zallerex.ipBroadcast.bean;

public class MOther_Socket_MsgTask {
    public String id;
    public int taskId;//任务id，由语音呼叫服务任务列表返回，或语音呼叫服务任务新建成功返回
}
