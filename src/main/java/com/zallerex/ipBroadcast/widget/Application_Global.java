package com.zallerex.ipBroadcast.widget;

import android.app.Application;

import com.zallerex.ipBroadcast.bean.MOther_Client_Config;

/**
 * The app's Application: holds the logged-in client settings and the session token.
 */
public class Application_Global extends Application {
    private static Application_Global mInstance;

    /**
     * 当前登录的客户端配置
     */
    public MOther_Client_Config config;

    /**
     * 登录后的SessionId，每个请求与socket地址都带上它
     */
    public static String token = "";

    public static Application_Global getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }
}
