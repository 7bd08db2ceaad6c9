/*
 * One folder or file row of a program list; Adapter_ProgramFile reads isDir, isChecked, fileName
 * and extend_PlayTotalTime from it.
 */
package com.zallerex.ipBroadcast.bean;

public class MOther_ProgramFile_item {
    public String id;
    public String typeName;
    public String fileName;
    public String fullName;
    public String fileType;//fileType:0表示文件夹，fileType:1表示文件，fileType:2表示回车键入
    public String fileSize;
    public boolean isChecked;//是否选中
    public boolean isDir;//是文件夹还是文件
    public int uId;

    public String extend_PlayTotalTime;//播放总时长
}
