/*
 * Tests the TTS tab: broadcasting a record to the ticked terminal, switching to another record,
 * stopping, and the details screen with its audition. openTts logs in, ticks the first terminal,
 * opens the tab and waits for its two records; broadcastLabel reads the text of a row's button.
 * Checks compare those labels with the tasks the server holds. synchronized (server) keeps the
 * server from replying while a tap is made, to show that the tap does not wait for the server.
 */
package com.zallerex.ipBroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import stubs.BroadcastServer;

public class TtsTest extends AppTestBase {

    /**
     * Row 0, terminal T01, is ticked before the tab opens, and the broadcast later goes to that
     * terminal.
     */
    private Activity_Index openTts() {
        Activity_Index activity = startLoggedIn();
        tap(row(R.id.listView_runingStatus, 0).findViewById(R.id.cbx));
        tap(activity.findViewById(R.id.tv_tts));
        waitUntil("records", () -> listOf(R.id.listView_tts).getAdapter() != null);
        assertEquals(2, listOf(R.id.listView_tts).getAdapter().getCount());
        return activity;
    }

    private String broadcastLabel(int position) {
        return ((Button) row(R.id.listView_tts, position).findViewById(R.id.btn_broadcast)).getText().toString();
    }

    @Test
    public void broadcastsARecordOnTheTickedTerminalsAndStopsIt() {
        openTts();
        assertEquals("广播", broadcastLabel(0));
        tap(row(R.id.listView_tts, 0).findViewById(R.id.btn_broadcast));
        waitUntil("broadcasting", () -> broadcastLabel(0).equals("停止广播"));
        // The only task at the server must be type 11, with record R1 on terminal T01.
        BroadcastServer.Task first = server.tasks.values().iterator().next();
        assertEquals(11, first.type);
        assertEquals(List.of("R1"), first.recordIds);
        assertEquals(List.of("T01"), first.terminalIds);

        // Wall time around the tap shows that it returns while the server is held.
        long start = System.currentTimeMillis();
        synchronized (server) {
            // A slow server: the tap that stops the one before and starts the next waits for nothing.
            tap(row(R.id.listView_tts, 1).findViewById(R.id.btn_broadcast));
        }
        assertTrue("the tap waits for no server", System.currentTimeMillis() - start < 2000);
        // Switching to the second record must stop the first task, leaving exactly one.
        waitUntil("the one before stopped", () -> server.tasks.size() == 1 && !server.tasks.containsKey(first.id));
        BroadcastServer.Task second = server.tasks.values().iterator().next();
        assertEquals(List.of("R2"), second.recordIds);
        waitUntil("second label", () -> broadcastLabel(1).equals("停止广播"));

        // Tapping the playing record's button again stops it and clears the server's tasks.
        tap(row(R.id.listView_tts, 1).findViewById(R.id.btn_broadcast));
        waitUntil("stopped", () -> broadcastLabel(1).equals("广播") && server.tasks.isEmpty());
    }

    @Test
    public void detailsShowTheRecordAndAuditionIt() {
        // The audition is expected to play this URL under the server's domain.
        String url = domain + "/localfile/tts/R2.mp3";
        List<MediaPlayer> players = playersWith(url);
        Activity_Index activity = openTts();

        tap(row(R.id.listView_tts, 1).findViewById(R.id.btn_more));
        // The more button starts the details screen with the record id as an extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("R2", intent.getStringExtra("id"));
        Activity_TTS_Details details;
        synchronized (server) {
            // The record is still on its way: audition has nothing to play yet.
            details = Robolectric.buildActivity(Activity_TTS_Details.class, intent).setup().get();
            tap(details.findViewById(R.id.btn_audition));
            // The label stays at its idle text because nothing could be played.
            assertEquals("试听", text(details, R.id.btn_audition));
        }
        waitUntil("details", () -> text(details, R.id.tv_name).equals("消防演练"));
        // Once the details arrive, the duration reads seven seconds in hours:minutes:seconds form.
        assertEquals("时长：00:00:07", text(details, R.id.tv_playTotalTime));
        assertEquals("消防演练即将开始，请按指定路线疏散。", text(details, R.id.tv_text));

        Button audition = details.findViewById(R.id.btn_audition);
        // The last player in the list is taken as the one the audition uses.
        ShadowMediaPlayer player = shadowOf(players.get(players.size() - 1));
        // The tap sets the source and flips the label at once; the started state is polled because
        // it may come later.
        tap(audition);
        assertEquals("停止试听", audition.getText().toString());
        assertEquals(DataSource.toDataSource(url), player.getDataSource());
        waitUntil("playing", () -> player.getState() == State.STARTED);
        // A second tap restores the label and leaves the player in IDLE.
        tap(audition);
        assertEquals("试听", audition.getText().toString());
        assertEquals(State.IDLE, player.getState());
        // Close finishes the details screen.
        tap(details.findViewById(R.id.btnClose));
        assertTrue(details.isFinishing());
    }
}
