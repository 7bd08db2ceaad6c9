package com.zallerex.ipBroadcast.util;

/**
 * One HTTP reply: the body, or the transport error (empty on success).
 */
public class HttpRespData {
    public String content = "";
    public String err_msg = "";
}
