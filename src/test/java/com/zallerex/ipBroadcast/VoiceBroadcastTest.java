/*
 * Drives the index activity's voice-broadcast button under Robolectric against the broadcast
 * server held by the test base. Each case ticks the first row of the running-status list and taps
 * the button. It then checks what reaches the server: the task it records, the PCM bytes counted
 * per task id, and the lines it logs.
 */
package com.zallerex.ipBroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.Button;

import com.google.common.util.concurrent.Uninterruptibles;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.CountDownLatch;

import stubs.BroadcastServer;

public class VoiceBroadcastTest extends AppTestBase {

    /** The microphone hears a 440 Hz tone, a buffer at a time as a real one would; reads wait, uninterrupted, until open. */
    private static void feedTone(CountDownLatch open) {
        // The anonymous source keeps its sample counter between reads, so the sine wave carries on
        // across buffers instead of restarting at zero.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int sample = 0;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                Uninterruptibles.awaitUninterruptibly(open);
                // Writes 16-bit little-endian samples, low byte first. The i + 1 bound leaves an
                // odd trailing byte unwritten. One 440 Hz cycle at 44100 samples/s spans about 100
                // samples, and the peak of 8000 stays well inside the short range.
                for (int i = offsetInBytes; i + 1 < offsetInBytes + sizeInBytes; i += 2, sample++) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44100.0));
                    audioData[i] = (byte) value;
                    audioData[i + 1] = (byte) (value >> 8);
                }
                try {
                    // Paces reads at roughly one buffer per 20 ms so the stream arrives over time.
                    // An interrupt ends the sleep but restores the flag for the recording thread.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
    }

    @Test
    public void streamsTheMicrophoneToTheServerUntilStopped() {
        // A latch already at zero never blocks, so reads flow from the start.
        feedTone(new CountDownLatch(0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity_Index activity = startLoggedIn();
        Button btn = activity.findViewById(R.id.btn_runingStatus_voiceBroadcast);
        tap(row(R.id.listView_runingStatus, 0).findViewById(R.id.cbx));
        tap(btn);
        waitUntil("broadcast started", () -> btn.getText().toString().equals("停止广播"));
        BroadcastServer.Task task = server.tasks.values().iterator().next();
        // 3 is the type the server assigns to a task started without a source list, which is the
        // real-time broadcast.
        assertEquals(3, task.type);
        waitUntil("PCM at the server", () -> server.pcmBytes.getOrDefault(task.id, 0L) > 8192);

        tap(btn);
        assertEquals("语音广播", btn.getText().toString());
        waitUntil("task stopped", () -> server.tasks.isEmpty());
        // The server logs this "task N: " line only when that task's /pcm socket closes, so the
        // wait proves the app closed it.
        waitUntil("PCM socket closed", () -> server.log.stream().anyMatch(l -> l.startsWith("task " + task.id + ": ")));
    }

    @Test
    public void aSecondStartWhileRecordingKeepsStreaming() {
        CountDownLatch open = new CountDownLatch(1);
        feedTone(open);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity_Index activity = startLoggedIn();
        Button btn = activity.findViewById(R.id.btn_runingStatus_voiceBroadcast);
        tap(row(R.id.listView_runingStatus, 0).findViewById(R.id.cbx));
        tap(btn);
        tap(btn);
        // pcmBytes is keyed by task id, so two entries mean both taps opened their own /pcm
        // socket.
        waitUntil("both broadcasts started", () -> server.pcmBytes.size() == 2);
        // The first recording's read ends only after the second has started.
        open.countDown();
        waitUntil("the second keeps streaming", () -> server.pcmBytes.values().stream().mapToLong(Long::longValue).sum() > 16384);
    }

    @Test
    public void saysSoWhenTheMicrophoneIsRefused() {
        Activity_Index activity = startLoggedIn();
        tap(row(R.id.listView_runingStatus, 0).findViewById(R.id.cbx));
        tap(activity.findViewById(R.id.btn_runingStatus_voiceBroadcast));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // With the permission never granted, the refusal is fed back by hand under request code
        // 1001.
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        waitForToast("未授权访问麦克风，操作终止。");
        assertTrue(server.tasks.isEmpty());
    }
}
