package com.zallerex.ipBroadcast;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.zallerex.ipBroadcast";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.00";
    public static final int VERSION_CODE = Integer.parseInt("100");
}
