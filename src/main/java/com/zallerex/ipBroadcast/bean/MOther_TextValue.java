/*
 * A display text paired with the value used in data exchange.
 */
package com.zallerex.ipBroadcast.bean;

public class MOther_TextValue {
    public String text;//可以为中文、英文、数字、日期或时间等字符。文本显示在composeBox上
    public String value;//主要用于数据交互，可以直接在composeBox处用value的值代替text的值。
}
