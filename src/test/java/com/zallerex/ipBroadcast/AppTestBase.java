package com.zallerex.ipBroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallerex.ipBroadcast.bean.MOther_Client_Config;
import com.zallerex.ipBroadcast.support.ConfigHelper;
import com.zallerex.ipBroadcast.util.CodeUtils;
import com.zallerex.ipBroadcast.util.Utils;
import com.zallerex.ipBroadcast.widget.Application_Global;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.BroadcastServer;

/**
 * Starts the stand-in server on a free port for each test, and drives the app from Activity_Index
 * as its user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BroadcastServer server;
    protected String domain;
    protected ActivityController<Activity_Index> index;

    @Before
    public void startServer() throws Exception {
        server = new BroadcastServer("stubs/data.json");
        server.start(0);
        domain = "http://127.0.0.1:" + server.port();
        // The app keeps these for the whole process; each test is a new start.
        Activity_Index.mIsLogin = false;
        Application_Global.token = "";
        ReflectionHelpers.setStaticField(Utils.class, "mLastClickTime", Long.MIN_VALUE / 2);
    }

    @After
    public void stopServer() {
        if (index != null) {
            index.pause().stop().destroy();
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds, while worker threads and sockets answer. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Waits until the condition holds, without running the main looper. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void tap(View view) {
        ReflectionHelpers.setStaticField(Utils.class, "mLastClickTime", Long.MIN_VALUE / 2);
        assertTrue(view.performClick());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the app as a user who has logged in before, logs in as admin and waits for the terminals. */
    protected Activity_Index startLoggedIn() {
        saveServer();
        index = Robolectric.buildActivity(Activity_Index.class).setup();
        Intent intent = shadowOf(index.get()).getNextStartedActivity();
        assertEquals(Activity_Login.class.getName(), intent.getComponent().getClassName());
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class, intent).setup().get();
        waitUntil("product name", () -> text(login, R.id.tv_productName).equals("IP网络广播演示服务器"));
        type(login, R.id.et_password, "admin123");
        type(login, R.id.et_vcode, CodeUtils.code);
        tap(login.findViewById(R.id.btnEnter));
        waitUntil("login", login::isFinishing);
        index.pause().resume();
        waitUntil("terminal list", () -> listOf(R.id.listView_runingStatus).getAdapter() != null);
        return index.get();
    }

    /** A user who has logged in to this server before: the server is saved. */
    protected void saveServer() {
        MOther_Client_Config config = new MOther_Client_Config();
        config.domain = domain;
        config.userName = "admin";
        ConfigHelper.save(RuntimeEnvironment.getApplication(), config);
    }

    /** Robolectric's MediaPlayer is the device: the players the app makes from now on, and a file it can play. */
    protected static List<MediaPlayer> playersWith(String url) {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
        return players;
    }

    protected ListView listOf(int id) {
        return (ListView) index.get().findViewById(id);
    }

    /** The row view that the list's adapter gives for a position, as the list shows it. */
    protected View row(int listId, int position) {
        ListView list = listOf(listId);
        return list.getAdapter().getView(position, null, list);
    }
}
