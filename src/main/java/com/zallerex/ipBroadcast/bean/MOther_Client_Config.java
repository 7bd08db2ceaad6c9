/*
 * Client settings: server root address, logged-in user name and product name.
 */
package com.zallerex.ipBroadcast.bean;

public class MOther_Client_Config {
    public String domain;//http根地址。域名或ip地址，根据获取到的obj对象生成
    public String userName;//登录用户名称
    public String productName;//产品名称
}
