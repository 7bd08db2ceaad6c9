/*
 * One text-to-speech entry shown by Adapter_TTS; broadcast_Text becomes the label of its broadcast
 * button.
 */
package com.zallerex.ipBroadcast.bean;

public class MOther_TTS_item {
    public String id;//音源文件id
    public String name;
    public String text;
    public String fullName;
    public String attachId;
    public String extend_PlayTotalTime;//播放总时长

    public String broadcast_Text;//关联的广播发送的文本
}
