package com.zallerex.ipBroadcast.util;

import android.content.Context;
import android.os.SystemClock;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Shared helpers: text checks, the app's version, tap debouncing, JSON and logging.
 */
public class Utils {
    private static final Gson mGson = new Gson();

    /**
     * 两次点击之间的最短间隔（毫秒）
     */
    private static final long CLICK_INTERVAL = 500;
    private static long mLastClickTime = -CLICK_INTERVAL;

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * The versionName of this package, or "" when it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log("Utils", e.toString());
            return "";
        }
    }

    /**
     * True for a tap that comes less than CLICK_INTERVAL after the last accepted one. Only accepted
     * taps move the mark.
     */
    public static synchronized boolean isRepeatClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < CLICK_INTERVAL) {
            return true;
        }
        mLastClickTime = now;
        return false;
    }

    /**
     * Gives null for empty or unparseable text.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return fromJson(json, (Type) classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        if (isNullOrEmpty(json)) {
            return null;
        }
        try {
            return mGson.fromJson(json, typeOfT);
        } catch (Exception e) {
            Log("Utils", e.toString());
            return null;
        }
    }

    public static String toJson(Object obj) {
        return mGson.toJson(obj);
    }

    public static void Log(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
