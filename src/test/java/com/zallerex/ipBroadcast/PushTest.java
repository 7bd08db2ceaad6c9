/*
 * Drives the logged-in main screen with messages pushed over its socket and checks the views each
 * message changes. Each test starts with startLoggedIn, has the test server push a JSON message
 * whose dataType picks the case, then polls with waitUntil until rows, adapters or button labels
 * show the result, since the message is handled off the test thread. rowText reads a view inside
 * one row of the running-status list. The last two tests check what ends a session: the same
 * account logging in elsewhere, and the screen being destroyed while two broadcasts run.
 */
package com.zallerex.ipBroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.zallerex.ipBroadcast.util.HttpRequestUtil;
import com.zallerex.ipBroadcast.util.MD5Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PushTest extends AppTestBase {

    /**
     * Looks up a child view by its id in the row at the given position of the running-status list
     * and returns its text; the cast assumes that child is a TextView.
     */
    private String rowText(int position, int id) {
        return ((TextView) row(R.id.listView_runingStatus, position).findViewById(id)).getText().toString();
    }

    /**
     * Builds one terminal-change object as JSON text. Only the uId, volume and status vary, and
     * the task type, audio source and count are fixed, so every changed row is expected to show
     * the same task label. For example, change("1001", 3, status) gives uId 1001 with volume 3.
     */
    private static String change(String uId, int volume, String status) {
        return "{\"id\":\"\",\"uId\":\"" + uId + "\",\"volume\":" + volume + ",\"extend_status\":\"" + status
                + "\",\"taskType\":\"消防\",\"taskAudioSource\":\"p_in\",\"taskQty\":1}";
    }

    @Test
    public void terminalChangesAndVolumesChangeTheRows() {
        startLoggedIn();
        // Type 13 with a single object as its result: row 0, terminal 1001, is expected to take
        // the new volume, status and task type.
        server.push("{\"dataType\":13,\"data\":{\"errno\":0,\"errmsg\":\"\",\"result\":" + change("1001", 3, "离线") + "}}");
        // The volume label is polled because the push is handled on another thread; once it has
        // changed, the status and task labels are checked directly.
        waitUntil("one change", () -> rowText(0, R.id.tv_volume).equals("音量：3"));
        assertEquals("离线", rowText(0, R.id.tv_status));
        assertEquals("任务：消防", rowText(0, R.id.tv_taskType));

        // With resultDataType 1 the result is an array. The expected rows, 1 for terminal 1002 and
        // 3 for 1004, follow the terminal ids rather than the order within the message.
        server.push("{\"dataType\":13,\"resultDataType\":1,\"data\":{\"result\":[" + change("1002", 5, "在线") + "," + change("1004", 6, "离线") + "]}}");
        waitUntil("an array of changes", () -> rowText(1, R.id.tv_volume).equals("音量：5") && rowText(3, R.id.tv_status).equals("离线"));

        // Type 18 carries volumes only; terminal 1003 in row 2 is expected to read 11.
        server.push("{\"dataType\":18,\"data\":{\"result\":[{\"uId\":\"1003\",\"volume\":11}]}}");
        waitUntil("volumes", () -> rowText(2, R.id.tv_volume).equals("音量：11"));
    }

    @Test
    public void addedDeletedAndProgramChangesReloadTheirLists() {
        Activity_Index activity = startLoggedIn();
        // Types 11 and 12 carry no data. Each must cause a reload, which shows as a new adapter
        // object rather than rows edited in place.
        for (String type : new String[]{"11", "12"}) {
            // The adapter is captured before the push so that the wait compares objects by
            // identity.
            Object before = listOf(R.id.listView_runingStatus).getAdapter();
            server.push("{\"dataType\":" + type + "}");
            waitUntil("terminals reloaded on " + type, () -> listOf(R.id.listView_runingStatus).getAdapter() != before);
        }
        // The program-file tab is opened first, because type 14 is checked against that list's
        // adapter, which stays null until the tab has loaded.
        tap(activity.findViewById(R.id.tv_programFile));
        waitUntil("program files", () -> listOf(R.id.listView_programFile).getAdapter() != null);
        Object before = listOf(R.id.listView_programFile).getAdapter();
        server.push("{\"dataType\":14}");
        waitUntil("program files reloaded", () -> listOf(R.id.listView_programFile).getAdapter() != before);
    }

    @Test
    public void aFinishedRecordAndAnAbortedBroadcastResetTheirLabels() {
        // The recording permission is granted up front so that the voice broadcast can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity_Index activity = startLoggedIn();
        // Ticking the first terminal gives the voice broadcast a target.
        tap(row(R.id.listView_runingStatus, 0).findViewById(R.id.cbx));
        Button voice = activity.findViewById(R.id.btn_runingStatus_voiceBroadcast);
        tap(voice);
        waitUntil("voice broadcast", () -> voice.getText().toString().equals("停止广播"));
        // Type 10 aborts the running broadcast: the button must return to its idle label and the
        // server must hold no task.
        server.push("{\"dataType\":10}");
        waitUntil("aborted", () -> voice.getText().toString().equals("语音广播") && server.tasks.isEmpty());

        // Row 0 is tapped again before the TTS tab opens, so that the record broadcast has a
        // ticked terminal.
        tap(row(R.id.listView_runingStatus, 0).findViewById(R.id.cbx));
        tap(activity.findViewById(R.id.tv_tts));
        waitUntil("records", () -> listOf(R.id.listView_tts).getAdapter() != null);
        tap(row(R.id.listView_tts, 0).findViewById(R.id.btn_broadcast));
        waitUntil("broadcasting", () -> ((Button) row(R.id.listView_tts, 0).findViewById(R.id.btn_broadcast)).getText().toString().equals("停止广播"));
        // Type 15 reports record R1 of task 1 as finished, and the record's button must return to
        // its idle label.
        server.push("{\"dataType\":15,\"data\":{\"result\":{\"id\":\"R1\",\"taskId\":1}}}");
        waitUntil("finished", () -> ((Button) row(R.id.listView_tts, 0).findViewById(R.id.btn_broadcast)).getText().toString().equals("广播"));
    }

    @Test
    public void aSecondLoginElsewhereForcesThisOneOff() throws Exception {
        startLoggedIn();
        // Logs the same admin account in from outside the app, with the password MD5-hashed twice,
        // so that the open session is told it has been replaced.
        HttpRequestUtil.postData(domain + "/AuthBefore/Login_App",
                "username=admin&password=" + MD5Util.encrypt(MD5Util.encrypt("admin123")));
        // The app ends itself 500 ms after the message, so the clock is not moved here.
        waitFor("the message", () -> {
            // Each poll runs the main looper's tasks that are already due without moving the
            // clock, so the toast can appear while the delayed exit stays pending.
            shadowOf(Looper.getMainLooper()).idle();
            return "您的帐号在其他地方登录，您已被迫下线！".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals("您的帐号在其他地方登录，您已被迫下线！", ShadowToast.getTextOfLatestToast());
        // A scheduled main-looper task must still be waiting, which shows the exit has not run
        // yet.
        assertNotEquals(null, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void leavingStopsTheRunningTasksAndClosesTheSocket() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity_Index activity = startLoggedIn();
        // Row 3 is ticked for the voice broadcast, and the wait below also requires PCM bytes at
        // the server, so audio is flowing before the screen is torn down.
        tap(row(R.id.listView_runingStatus, 3).findViewById(R.id.cbx));
        Button voice = activity.findViewById(R.id.btn_runingStatus_voiceBroadcast);
        tap(voice);
        waitUntil("voice broadcast", () -> voice.getText().toString().equals("停止广播") && !server.pcmBytes.isEmpty());
        tap(activity.findViewById(R.id.tv_tts));
        waitUntil("records", () -> listOf(R.id.listView_tts).getAdapter() != null);
        tap(row(R.id.listView_tts, 1).findViewById(R.id.btn_broadcast));
        waitUntil("broadcasting", () -> ((Button) row(R.id.listView_tts, 1).findViewById(R.id.btn_broadcast)).getText().toString().equals("停止广播"));
        // Exactly one push socket is open before leaving, so the later empty check concerns this
        // socket.
        assertEquals(1, server.connSockets.size());

        // Pause, stop and destroy run in the lifecycle's order to leave the screen, and index is
        // cleared afterwards so that nothing later acts on the destroyed controller.
        index.pause().stop().destroy();
        index = null;
        // Leaving must stop both running tasks at the server, close the socket, and let the server
        // log the end of the PCM stream.
        waitUntil("tasks stopped and sockets closed", () -> server.tasks.isEmpty() && server.connSockets.isEmpty()
                && server.log.stream().anyMatch(l -> l.endsWith("bytes of PCM received")));
        // Seven seconds of main-looper time, plus a short real sleep for socket threads, give any
        // reconnect timer a chance to fire; no socket may open again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Thread.sleep(200);
        assertTrue("no reconnect after leaving", server.connSockets.isEmpty());
    }
}
