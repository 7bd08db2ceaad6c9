/*
 * Result of a successful login: the session token for later requests and the user id.
 */
package com.zallerex.ipBroadcast.bean;

public class MOther_LoginResult {
    public String access_token;//登录成功后返回的access_token，如下所示。“access_token”的值为登录者的SessionId，后续的所有操作都必须带上此SessionId，作为服务器端的用户授权。
    public String id;//登录成功后返回的id，如下所示。“id”的值为登录成功后的用户id
}
