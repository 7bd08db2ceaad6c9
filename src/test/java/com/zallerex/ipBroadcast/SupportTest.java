/*
 * Checks helpers on their own, inside Robolectric so that a Context is available. Most tests call
 * a helper directly and compare its output with fixed values. The unreachable-server test also
 * starts a small Javalin server that answers every POST with the text null, so that the envelope
 * parsing fails.
 */
package com.zallerex.ipBroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zallerex.ipBroadcast.bean.MOther_Client_Config;
import com.zallerex.ipBroadcast.bean.MOther_HttpResponseResult;
import com.zallerex.ipBroadcast.support.ConfigHelper;
import com.zallerex.ipBroadcast.support.RequestServer;
import com.zallerex.ipBroadcast.util.MD5Util;
import com.zallerex.ipBroadcast.util.URLtoUTF8;
import com.zallerex.ipBroadcast.util.Utils;

import io.javalin.Javalin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The rules that the jobs rest on: the socket address, the server's envelope, JSON, MD5, URL text, taps. */
public class SupportTest extends AppTestBase {

    /**
     * Saves a config holding only a domain, then asks ConfigHelper for the socket URL, so the
     * round trip through saved settings is part of what is checked.
     */
    private static String socketUrl(String domain) {
        Context context = RuntimeEnvironment.getApplication();
        MOther_Client_Config config = new MOther_Client_Config();
        config.domain = domain;
        ConfigHelper.save(context, config);
        return ConfigHelper.getSocketUrl(context);
    }

    @Test
    public void theSocketSharesTheServersPortOrTakesTheOneBelow() {
        // An explicit http port is kept, an https port is lowered by one (8443 gives 8442), and an
        // http domain with no port gives 79.
        assertEquals("ws://127.0.0.1:8090", socketUrl("http://127.0.0.1:8090"));
        assertEquals("ws://example.test:8442", socketUrl("https://example.test:8443"));
        assertEquals("ws://example.test:79", socketUrl("http://example.test"));
    }

    @Test
    public void aServerThatCantBeReachedOrAnswersNothingGivesErrno1AndEmptyLists() {
        MOther_Client_Config config = new MOther_Client_Config();
        config.domain = domain;
        // The server is stopped before any call, so every request fails to connect.
        server.stop();
        RequestServer requestServer = new RequestServer(config);
        // A failed request gives errno 1 with a message; the list calls give empty lists and the
        // product name is empty.
        MOther_HttpResponseResult result = requestServer.AdjustVolume("T01", 1);
        assertEquals(1, result.errno);
        assertFalse(result.errmsg.isEmpty());
        assertTrue(requestServer.GetDataList_RunStatus("").isEmpty());
        assertTrue(requestServer.GetAllPartition().isEmpty());
        assertEquals("", requestServer.GetProductName());

        // Port 0 lets the system choose a free port.
        Javalin empty = Javalin.create().post("/*", ctx -> ctx.result("null")).start("127.0.0.1", 0);
        config.domain = "http://127.0.0.1:" + empty.port();
        // An envelope that parses to nothing gives a fixed error message.
        assertEquals("服务器返回数据无效", requestServer.AdjustVolume("T01", 1).errmsg);
        assertTrue(requestServer.GetDataList_RunStatus("").isEmpty());
        empty.stop();
    }

    @Test
    public void urlTextEncodesEachNonAsciiCharAsUtf8AndDecodesItBack() {
        // Each non-ASCII character becomes the percent-encoded bytes of its UTF-8 form: two bytes
        // for é, three for 中 and four for the emoji.
        assertEquals("a%C3%A9%E4%B8%AD%F0%9F%98%80", URLtoUTF8.toUtf8String("aé中😀"));
        // Decoding reverses this and turns + into a space, while a % followed by fewer than two
        // hex digits is kept as it stands.
        assertEquals("aé中😀 ", URLtoUTF8.unescape("a%C3%A9%E4%B8%AD%F0%9F%98%80+"));
        assertEquals("100%", URLtoUTF8.unescape("100%"));
        assertEquals("5%A", URLtoUTF8.unescape("5%A"));
    }

    @Test
    public void jsonThatIsEmptyOrBrokenGivesNull() {
        // Empty or malformed JSON gives null rather than an exception.
        assertNull(Utils.fromJson("", MOther_Client_Config.class));
        assertNull(Utils.fromJson("{not json", MOther_Client_Config.class));
        assertEquals("x", Utils.fromJson("{\"domain\":\"x\"}", MOther_Client_Config.class).domain);
    }

    @Test
    public void md5IsThirtyTwoLowercaseHexDigits() {
        // Known MD5 digests, written in lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.encrypt("abc"));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.encrypt("123456"));
    }

    @Test
    public void aSecondTapTooSoonIsDropped() {
        // The first tap passes and an immediate second one counts as a repeat; after 600 ms of
        // clock time a tap passes again.
        assertFalse(Utils.isRepeatClick());
        assertTrue(Utils.isRepeatClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        assertFalse(Utils.isRepeatClick());
    }
}
