/*
 * Common envelope of an HTTP reply: an error code, a message, and a result whose shape depends on
 * the request.
 */
package com.zallerex.ipBroadcast.bean;

public class MOther_HttpResponseResult {
    public int errno;//错误代码。=0，表示成功；=1，表示失败；=2，表示参数错误；=3，表示SessionId过期或无效；=4，表示服务器异常；=5，表示当前用户禁止登录；=6，表示当前用户授权过期或无效；=7，表示该帐户已在其它地方登录中，系统已踢其下线。
    public String errmsg;//错误消息
    public Object result;//请求结果。根据不同的请求结果，此对象可以是字符串、数字、对象或数组。
}
