/*
 * Reply to starting a task, carrying only the new task's id.
 */
package com.zallerex.ipBroadcast.bean;

public class MOther_TaskStart_Result {
    public int taskId;//开始执行任务后，返回的广播任务id。　任务id，默认16进制
}
