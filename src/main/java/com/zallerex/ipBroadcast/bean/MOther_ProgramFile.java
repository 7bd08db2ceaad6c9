/*
 * One page of program file rows with paging numbers and the total count.
 */
package com.zallerex.ipBroadcast.bean;

import java.util.List;

public class MOther_ProgramFile {
    public int page;
    public int pageSize;
    public int totalCount;
    public List<MOther_ProgramFile_item> data;
}
