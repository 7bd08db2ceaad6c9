/*
 * Sends one blocking form POST and reports the outcome in an HttpRespData instead of throwing:
 * content holds the UTF-8 body of a 2xx reply, and err_msg is set otherwise.
 */
package com.zallerex.ipBroadcast.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpRequestUtil {
    private static final String TAG = "HttpRequestUtil";

    /**
     * POSTs body as a UTF-8 form. A failed connection or a status other than 2xx sets err_msg.
     */
    public static HttpRespData postData(String url, String body) {
        HttpRespData data = new HttpRespData();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // Needed for getOutputStream to send a body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // A 404, for example, returns err_msg "服务器错误：404" with content left empty.
            if (code < 200 || code > 299) {
                data.err_msg = "服务器错误：" + code;
                return data;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read gives -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                data.content = bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            Utils.Log(TAG, e.toString());
            // content is set only after the whole body is read, so after any failure it is still
            // empty.
            data.err_msg = "连接服务器失败：" + e.getMessage();
        } finally {
            if (conn != null) {
                // Runs on every path, the early non-2xx return included.
                conn.disconnect();
            }
        }
        return data;
    }
}
