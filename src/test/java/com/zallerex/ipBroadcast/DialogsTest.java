/*
 * Drives the remote keypad and the child partition dialogs from the logged-in main screen against
 * the stub server, checking the keys and switch states it records and which drawable each button's
 * background was made from.
 */
package com.zallerex.ipBroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DialogsTest extends AppTestBase {

    /**
     * The resource id the background drawable was inflated from, which tells shape_opt,
     * shape_opt_gray and shape_opt_warning apart.
     */
    private static int background(Dialog dialog, int id) {
        return shadowOf(dialog.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void remoteKeysSendTheirCodesAndMarkTheLastNumberedKey() {
        Activity_Index activity = startLoggedIn();
        tap(activity.findViewById(R.id.btn_runingStatus_remote));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        tap(dialog.findViewById(R.id.btn_20));
        waitUntil("key 20", () -> server.log.contains("remote key 20 taken"));
        assertEquals(R.drawable.shape_opt_warning, background(dialog, R.id.btn_20));
        // Only the last numbered key keeps the warning shape: btn_3 takes it and btn_20 goes back
        // to shape_opt.
        tap(dialog.findViewById(R.id.btn_3));
        assertEquals(R.drawable.shape_opt_warning, background(dialog, R.id.btn_3));
        assertEquals(R.drawable.shape_opt, background(dialog, R.id.btn_20));

        // The server log shows these three as keys 30, 31 and 32, waited for together with key 3.
        tap(dialog.findViewById(R.id.btn_volumeAdd));
        tap(dialog.findViewById(R.id.btn_volumeDecrease));
        tap(dialog.findViewById(R.id.btn_pause_stop));
        waitUntil("keys 3, 30, 31, 32", () -> server.log.contains("remote key 3 taken") && server.log.contains("remote key 30 taken")
                && server.log.contains("remote key 31 taken") && server.log.contains("remote key 32 taken"));
        waitForToast("操作成功");
    }

    @Test
    public void childPartitionSwitchesFollowTheServer() {
        startLoggedIn();
        View row = row(R.id.listView_runingStatus, 0);
        tap(row.findViewById(R.id.tv_childPartition));
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] buttons = {R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8};
        // The switch names come from the server, so the test waits until the last one has arrived.
        waitUntil("switch names", () -> ((Button) dialog.findViewById(R.id.btn_8)).getText().toString().equals("子分区8"));
        assertEquals(R.drawable.shape_opt, background(dialog, R.id.btn_1));
        // Initial states come from the stub's data: switch 2 starts off.
        assertEquals(R.drawable.shape_opt_gray, background(dialog, R.id.btn_2));
        assertEquals(R.drawable.shape_opt, background(dialog, R.id.btn_3));

        tap(dialog.findViewById(R.id.btn_2));
        waitUntil("btn_2 on", () -> background(dialog, R.id.btn_2) == R.drawable.shape_opt);
        assertEquals(R.drawable.shape_opt, background(dialog, R.id.btn_1));
        assertEquals(R.drawable.shape_opt, background(dialog, R.id.btn_3));
        assertEquals(R.drawable.shape_opt_gray, background(dialog, R.id.btn_4));
        // The stored pattern has one digit per switch in order, so 11100000 is switches 1 to 3 on
        // and 4 to 8 off.
        assertTrue(server.log.contains("child partitions of 一楼大厅 set to 11100000"));

        tap(dialog.findViewById(R.id.btn_openAll));
        waitUntil("all on", () -> background(dialog, R.id.btn_8) == R.drawable.shape_opt);
        tap(dialog.findViewById(R.id.btn_closeAll));
        waitUntil("all off", () -> {
            for (int id : buttons) {
                if (background(dialog, id) != R.drawable.shape_opt_gray) {
                    return false;
                }
            }
            return true;
        });
        ((Button) dialog.findViewById(R.id.btn_1)).setText("");
        tap(dialog.findViewById(R.id.btn_refresh));
        waitUntil("refreshed", () -> ((Button) dialog.findViewById(R.id.btn_1)).getText().toString().equals("子分区1"));
        tap(dialog.findViewById(R.id.btn_exit));
        assertFalse(dialog.isShowing());
    }
}
