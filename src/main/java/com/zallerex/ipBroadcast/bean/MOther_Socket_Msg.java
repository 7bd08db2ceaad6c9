/*
 * A socket message; dataType holds one of the ESocketDataType values, which decides what data
 * carries.
 */
package com.zallerex.ipBroadcast.bean;

public class MOther_Socket_Msg {
    public String from;//发送方ID，可以是userid，也可以是'system'
    public String to;//接收方ID
    public int dataType;//数据类型，参考ESocketDataType
    public int resultDataType;//Own为true时，针对哪一种类型
    public MOther_HttpResponseResult data;//消息内容。根据不同的数据类型，此对象字段不同
}
