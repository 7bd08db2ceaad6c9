package com.zallerex.ipBroadcast.bean;

/**
 * These are the values of MOther_Socket_Msg.dataType. 16 and 17 have no constant here.
 */
public class ESocketDataType {
    public static final int Conn = 0;//连接
    public static final int DataChanged_TimedPlay = 1;//定时播放数据变化
    public static final int DataChanged_TimedPlaySlave = 2;//从定时任务改变
    public static final int DataChanged_TimedBroadcast = 3;//普通任务数据变化
    public static final int DataChanged_FileBroadcast = 4;//文件广播数据变化
    public static final int DataChanged_FireAlarm = 5;//消防任务数据变化
    public static final int TTSConvertResult = 6;//TTS转换通知
    public static final int DataChanged_ProgramDownload = 7;//节目下载通知
    public static final int KickOut = 8;//踢出
    public static final int ForcedOffline = 9;//强制下线
    public static final int AbortBroadcast = 10;//终止广播
    public static final int DataChanged_TerminalAdded = 11;//终端设备添加
    public static final int DataChanged_TerminalDeleted = 12;//终端设备删除
    public static final int DataChanged_Terminal = 13;//终端设备数据发生变化
    public static final int ProgramManagement = 14;//节目管理
    public static final int TTSPlayFinish = 15;//TTS播放完成
    public static final int VolumeChanged_Terminal = 18;//全局音量发生变化
}
