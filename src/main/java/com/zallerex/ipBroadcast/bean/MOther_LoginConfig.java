/*
 * Login settings holding a single boolean flag, enabledVcode.
 */
package com.zallerex.ipBroadcast.bean;

public class MOther_LoginConfig {
    public boolean enabledVcode;
}
