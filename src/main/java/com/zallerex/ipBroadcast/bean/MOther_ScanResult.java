/*
 * Fields read from a scanned QR code: user id, action keyword and the next request address.
 */
package com.zallerex.ipBroadcast.bean;

public class MOther_ScanResult {
    public String uid;//二维码扫描结果的用户id，扫描后获取
    public String act;//二维码扫描后，获取的动作。div，表示一键呼；call，表示一键回播；task，表示任务；jtdk，表示集中打卡；scancode，表示扫描；clfzy，表示车辆分组呼，tell，表示电话呼叫；port，表示端口呼叫；mnhj，表示模拟呼叫
    public String url;//二维码扫描后，下一步的请求地址
}
