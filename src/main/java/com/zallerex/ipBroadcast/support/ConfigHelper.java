/*
 * Stores the server address, user name and product name in the private "config" preferences and
 * derives a WebSocket address from the stored server address. Missing values read back as empty
 * strings, except the product name, which falls back to a fixed default. reset saves all three as
 * empty.
 */
package com.zallerex.ipBroadcast.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zallerex.ipBroadcast.bean.MOther_Client_Config;

public class ConfigHelper {
	public static MOther_Client_Config getConfig(Context mContext) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
		MOther_Client_Config config = new MOther_Client_Config();
		config.domain=mSharedPreferences.getString("domain", "");
		config.userName=mSharedPreferences.getString("userName", "");
		config.productName=mSharedPreferences.getString("productName", "");
		if(config.productName.isEmpty()){
			config.productName="新一代IP网络广播系统";
		}
		return config;
	}
	public static void save(Context mContext,MOther_Client_Config enity) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("domain", enity.domain);
		mEditor.putString("userName", enity.userName);
		mEditor.putString("productName", enity.productName);
		// commit writes synchronously, so a getConfig call right after save sees the new values.
		mEditor.commit();
	}	
	public static void reset(Context mContext) {
		MOther_Client_Config enity = new MOther_Client_Config();
		enity.domain="";
		enity.userName="";
		enity.productName="";
		save(mContext, enity);
	}
	
	public static String getSocketUrl(Context mContext){
		MOther_Client_Config config = ConfigHelper.getConfig(mContext);
		String[] splits = config.domain.split(":");
		int port = 80;
		int newPort = 80;
		if(splits.length==3){
			port = Integer.valueOf(splits[2].split("/")[0]);
			newPort = Integer.valueOf(splits[2].split("/")[0]);
		}
		if(config.domain.indexOf("https")>-1){
			newPort = port - 1;
		}	
		String stringUrl = config.domain.replace("https://", "http://")
				.replace("http://", "ws://").replace(":" + port, ":" + newPort);
		if(port == 80){
			stringUrl = stringUrl+":79";
		}
		Log.e("wsAddr",stringUrl);
		return stringUrl;
	}
}
