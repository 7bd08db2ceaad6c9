/*
 * One page of terminal devices with paging numbers; page counts from 1.
 */
package com.zallerex.ipBroadcast.bean;

import java.util.List;

public class MOther_Terminal {
    public int totalCount;//表项总个数
    public int page;//当前页索引，从1开始
    public int pageSize;//每页表项个数

    public List<MOther_Terminal_item> data;
}
