/*
 * Holds a child-partition status flag and the text paired with it.
 */
package com.zallerex.ipBroadcast.bean;

public class MOther_ChildPartitionStatus {
    public boolean status;//true，表示有一个或一个以上的存在于多分区下的终端设备支持在线对讲。
    public String text;
}
