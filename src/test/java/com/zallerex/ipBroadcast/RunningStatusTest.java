/*
 * Covers the running-status tab of the main screen: the push socket's heartbeat and reconnect, the
 * partition filter, row selection, and the volume, restart, monitor, stop and refresh actions.
 * Tests tap views, then poll with waitUntil or waitFor until the screen, the server's log, or the
 * activity's private fields read through ReflectionHelpers show the result. Two tests hold the
 * server's monitor with synchronized (server) to keep one reply back while another runs, so that
 * two results arrive in a set order. volumeChangedElsewhere changes a volume through a second
 * account, which gives a refresh something new to load.
 */
package com.zallerex.ipBroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallerex.ipBroadcast.util.HttpRequestUtil;
import com.zallerex.ipBroadcast.util.JWebSocketClient;
import com.zallerex.ipBroadcast.util.MD5Util;
import com.zallerex.ipBroadcast.util.Utils;
import com.zallerex.ipBroadcast.bean.MOther_HttpResponseResult;
import com.zallerex.ipBroadcast.bean.MOther_LoginResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Date;

public class RunningStatusTest extends AppTestBase {

    /**
     * Returns the text of a child view, found by id, in one row of the terminal list.
     */
    private String rowText(int position, int id) {
        return ((TextView) row(R.id.listView_runingStatus, position).findViewById(id)).getText().toString();
    }

    /**
     * Taps one row's check box. A second tap on the same row unticks it, which the monitor steps
     * below rely on.
     */
    private void tick(int position) {
        tap(row(R.id.listView_runingStatus, position).findViewById(R.id.cbx));
    }

    /** Another user of the server, changing a volume from elsewhere. */
    private void volumeChangedElsewhere(String terminalId, int added) {
        // The teacher's password is MD5-hashed twice, in the same form the tests send for admin.
        String password = MD5Util.encrypt(MD5Util.encrypt("teach456"));
        // Logs in as the second user. The envelope's result is serialised back to JSON and parsed
        // as MOther_LoginResult to reach access_token.
        MOther_HttpResponseResult login = Utils.fromJson(HttpRequestUtil.postData(domain + "/AuthBefore/Login_App",
                "username=teacher&password=" + password).content, MOther_HttpResponseResult.class);
        String token = Utils.fromJson(Utils.toJson(login.result), MOther_LoginResult.class).access_token;
        // Adds the given amount, which may be negative, to the terminal's volume at the server
        // from outside the app, so only a reload can show the change.
        HttpRequestUtil.postData(domain + "/RunStatus/AdjustVolume",
                "terminalIds=" + terminalId + "&volumeAdded=" + added + "&token=" + token);
    }

    @Test
    public void startsAtTheLoginScreenThenKeepsThePushSocketWithHeartbeats() throws Exception {
        Activity_Index activity = startLoggedIn();
        // Exactly one push socket must be open.
        waitUntil("the push socket", () -> server.connSockets.size() == 1);
        // The last receive time is read before waiting; a later time then proves that a heartbeat
        // was answered.
        Date before = ReflectionHelpers.getField(activity, "mLastDate_ReceiveSocket");
        // Sleeping 5 ms ensures that a reply recorded from here on has a later millisecond
        // timestamp than the one just read.
        Thread.sleep(5);
        waitUntil("a heartbeat answered", () -> server.heartbeats > 0
                && ReflectionHelpers.<Date>getField(activity, "mLastDate_ReceiveSocket").after(before));

        // Nothing heard for over 10 seconds: the next tick closes the old socket and opens a new one.
        JWebSocketClient old = ReflectionHelpers.getField(activity, "mSocket");
        // Setting the receive time to the epoch puts the gap far beyond the limit without any
        // waiting.
        ReflectionHelpers.setField(activity, "mLastDate_ReceiveSocket", new Date(0));
        // The wait needs a new client, the old one closed and still only one connection at the
        // server, so the old socket is not left open beside the new one.
        waitUntil("a new socket", () -> ReflectionHelpers.getField(activity, "mSocket") != old && old.isClosed()
                && server.connSockets.size() == 1);

        // A server that takes the connection and never answers holds no tick.
        int port = server.port();
        // Stopping the server frees its port for a plain ServerSocket, which queues incoming
        // connections but never answers the WebSocket handshake.
        server.stop();
        try (ServerSocket silent = new ServerSocket(port)) {
            ReflectionHelpers.setField(activity, "mLastDate_ReceiveSocket", new Date(0));
            // Three seconds of looper time run while wall time is measured; a tick that blocked on
            // the silent connection would push real time past two seconds.
            long start = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue("a tick waits for no server", System.currentTimeMillis() - start < 2000);
        }
    }

    @Test
    public void aRecreatedScreenSetsItselfUpAgain() {
        startLoggedIn();
        // Recreating builds a new activity instance, which index.get() returns from then on, so
        // later lookups go through index rather than an old reference.
        index.recreate();
        waitUntil("the new screen's terminals and socket", () -> listOf(R.id.listView_runingStatus).getAdapter() != null
                && ReflectionHelpers.<JWebSocketClient>getField(index.get(), "mSocket").isOpen());
        // A volume tap with nothing ticked must still show the prompt toast, which shows that the
        // new screen's buttons are wired.
        tap(index.get().findViewById(R.id.btn_runingStatus_volumeAdd));
        waitForToast("请选择终端");
    }

    @Test
    public void listsThePartitionsAndTheTerminalsOfTheChosenOne() {
        Activity_Index activity = startLoggedIn();
        Spinner spinner = activity.findViewById(R.id.spiner_PartitionId);
        // Three spinner entries: the all-partitions item first, then the partitions. Four
        // terminals are listed before any partition is chosen.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("所有分区", spinner.getAdapter().getItem(0));
        assertEquals("办公楼", spinner.getAdapter().getItem(2));
        assertEquals(4, listOf(R.id.listView_runingStatus).getAdapter().getCount());

        Object adapter = listOf(R.id.listView_runingStatus).getAdapter();
        // Selecting position 2 without animation reloads the list for that partition, and a new
        // adapter marks the end of the reload.
        spinner.setSelection(2, false);
        waitUntil("partition reload", () -> listOf(R.id.listView_runingStatus).getAdapter() != adapter);
        // The chosen partition holds two terminals: an offline one in red with no child-partition
        // label, and an online one in green with volume 12 and an empty task.
        assertEquals(2, listOf(R.id.listView_runingStatus).getAdapter().getCount());
        assertEquals("名称：会议室", rowText(0, R.id.tv_name));
        assertEquals("离线", rowText(0, R.id.tv_status));
        assertEquals(Color.parseColor("#ff4949"), ((TextView) row(R.id.listView_runingStatus, 0).findViewById(R.id.tv_status)).getCurrentTextColor());
        assertEquals(View.GONE, row(R.id.listView_runingStatus, 0).findViewById(R.id.tv_childPartition).getVisibility());
        assertEquals("在线", rowText(1, R.id.tv_status));
        assertEquals(Color.parseColor("#13ce66"), ((TextView) row(R.id.listView_runingStatus, 1).findViewById(R.id.tv_status)).getCurrentTextColor());
        assertEquals("音量：12", rowText(1, R.id.tv_volume));
        assertEquals("任务：", rowText(1, R.id.tv_taskType));
    }

    @Test
    public void selectAllTicksEveryRowAndCancelUnticksThem() {
        Activity_Index activity = startLoggedIn();
        TextView selectAll = activity.findViewById(R.id.tv_selectAll_RuningStatus);
        // The label toggles between its select-all and cancel texts; one tap ticks all four rows
        // and the next unticks them.
        tap(selectAll);
        assertEquals("取消", selectAll.getText().toString());
        for (int i = 0; i < 4; i++) {
            assertTrue(((CheckBox) row(R.id.listView_runingStatus, i).findViewById(R.id.cbx)).isChecked());
        }
        tap(selectAll);
        assertEquals("全选", selectAll.getText().toString());
        assertFalse(((CheckBox) row(R.id.listView_runingStatus, 0).findViewById(R.id.cbx)).isChecked());
    }

    @Test
    public void volumeUpAndDownStayWithin0And16AtTheServerToo() {
        Activity_Index activity = startLoggedIn();
        // With nothing ticked, the button only shows a prompt.
        tap(activity.findViewById(R.id.btn_runingStatus_volumeAdd));
        waitForToast("请选择终端");
        tick(0);
        tick(1);
        // One step up takes row 0 from 8 to 9, while row 1 ends at the top value of 16.
        tap(activity.findViewById(R.id.btn_runingStatus_volumeAdd));
        waitUntil("volume up", () -> rowText(0, R.id.tv_volume).equals("音量：9"));
        assertEquals("音量：16", rowText(1, R.id.tv_volume));
        tick(2);
        // Volume down applies to all three ticked rows, so the ticks survived the volume change:
        // row 1 goes from 16 to 15, and row 2 ends at 0, the bottom.
        tap(activity.findViewById(R.id.btn_runingStatus_volumeDecrease));
        waitUntil("volume down", () -> rowText(1, R.id.tv_volume).equals("音量：15"));
        assertEquals("音量：0", rowText(2, R.id.tv_volume));
        // The server log shows that the clamped values were stored at the server, not only
        // displayed.
        assertTrue(server.log.contains("volume of 一楼大厅 set to 9"));
        assertTrue(server.log.contains("volume of 会议室 set to 0"));
    }

    @Test
    public void aRefreshWhileTheVolumeResultWaitsKeepsTheRows() {
        Activity_Index activity = startLoggedIn();
        tick(0);
        // The wait requires the server to have applied the change and the main looper to still
        // hold queued work, so the app's handling of the result has not run yet.
        tap(activity.findViewById(R.id.btn_runingStatus_volumeAdd));
        waitFor("the volume's result", () -> server.log.contains("volume of 一楼大厅 set to 9")
                && !shadowOf(Looper.getMainLooper()).isIdle());
        synchronized (server) {
            // The stand-in holds the refresh's list until the volume's result has run.
            tap(activity.findViewById(R.id.ll_refresh));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both results must survive in either order: four rows, and the new volume in row 0.
        waitUntil("terminals after the refresh", () -> listOf(R.id.listView_runingStatus).getAdapter().getCount() == 4
                && rowText(0, R.id.tv_volume).equals("音量：9"));
    }

    @Test
    public void restartMonitorAndStopReachTheServer() {
        Activity_Index activity = startLoggedIn();
        // Each of the three actions is tapped with nothing ticked. The toast is reset first so
        // that each wait sees the prompt from its own tap.
        for (int id : new int[]{R.id.btn_runingStatus_resetTerminal, R.id.btn_runingStatus_monitor, R.id.btn_runingStatus_stopTask}) {
            ShadowToast.reset();
            tap(activity.findViewById(id));
            waitForToast("请选择终端");
        }
        tick(0);
        // Restart reaches the server for the ticked row, and afterwards the row's tick is cleared.
        tap(activity.findViewById(R.id.btn_runingStatus_resetTerminal));
        waitUntil("restart", () -> server.log.contains("restarted 一楼大厅"));
        waitUntil("selection cleared", () -> !((CheckBox) row(R.id.listView_runingStatus, 0).findViewById(R.id.cbx)).isChecked());

        tick(0);
        tick(1);
        // Monitor accepts only one terminal and shows a prompt when two are ticked; tapping row 0
        // again leaves only row 1 ticked.
        tap(activity.findViewById(R.id.btn_runingStatus_monitor));
        waitForToast("不支持多选");
        tick(0);
        Object before = listOf(R.id.listView_runingStatus).getAdapter();
        // A successful monitor is expected both to log at the server and to reload the terminal
        // list.
        tap(activity.findViewById(R.id.btn_runingStatus_monitor));
        waitUntil("monitor and reload", () -> server.log.contains("monitoring 二楼走廊")
                && listOf(R.id.listView_runingStatus).getAdapter() != before);

        // After the reload no row is ticked, so row 2 is the only one chosen. It is offline, so
        // monitor refuses and names it.
        tick(2);
        tap(activity.findViewById(R.id.btn_runingStatus_monitor));
        waitForToast("终端不在线：会议室");

        // Stop still acts on the ticked offline terminal, and the server logs the stop for T03
        // with 0.
        tap(activity.findViewById(R.id.btn_runingStatus_stopTask));
        waitUntil("stop", () -> server.log.contains("tasks on [T03] stopped: 0"));
    }

    @Test
    public void eachRefreshReloadsFromTheServer() {
        Activity_Index activity = startLoggedIn();
        // T01 starts at 8. A change of -3 made elsewhere shows as 5 only after the top refresh,
        // and the +2 that follows shows as 7 only after the list's own refresh button.
        volumeChangedElsewhere("T01", -3);
        tap(activity.findViewById(R.id.ll_refresh));
        waitUntil("top refresh", () -> rowText(0, R.id.tv_volume).equals("音量：5"));
        volumeChangedElsewhere("T01", 2);
        tap(activity.findViewById(R.id.btn_runingStatus_refresh));
        waitUntil("list refresh", () -> rowText(0, R.id.tv_volume).equals("音量：7"));
    }

    @Test
    public void aRefreshWhileTheStopResultWaitsStillShowsTheTerminals() {
        Activity_Index activity = startLoggedIn();
        tick(0);
        tap(activity.findViewById(R.id.btn_runingStatus_stopTask));
        // As in the volume test, the wait holds until the server has stopped the tasks while the
        // main looper still has work queued.
        waitFor("the stop's result", () -> server.log.contains("tasks on [T01] stopped: 0")
                && !shadowOf(Looper.getMainLooper()).isIdle());
        Object before = listOf(R.id.listView_runingStatus).getAdapter();
        tap(activity.findViewById(R.id.ll_refresh));
        // The refresh's data has reached the activity once its private dataList_RuningStatus field
        // is non-null.
        waitFor("the refresh's list", () -> ReflectionHelpers.getField(activity, "dataList_RuningStatus") != null);
        synchronized (server) {
            // The stand-in holds the reload that the stop's result starts until the refresh's list is shown.
            waitUntil("the refresh's list", () -> listOf(R.id.listView_runingStatus).getAdapter() != before);
        }
        // After both reloads the field must be set and the list must show all four terminals with
        // the first row unchanged.
        waitUntil("terminals after both reloads", () -> ReflectionHelpers.getField(activity, "dataList_RuningStatus") != null
                && listOf(R.id.listView_runingStatus).getAdapter().getCount() == 4);
        assertEquals("名称：一楼大厅", rowText(0, R.id.tv_name));
    }
}
