/*
 * Tests the program file tab of the main screen against the stub server: browsing into and out of
 * a folder, ticking files, auditioning a file through Robolectric's MediaPlayer, and starting a
 * play task on a ticked terminal whose pause, next and stop reach the server. Row views are
 * rebuilt from the adapter on each read, so every check sees the list's current data.
 */
package com.zallerex.ipBroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import stubs.BroadcastServer;

public class ProgramFileTest extends AppTestBase {

    /**
     * Also checks that switching tabs keeps the terminal list's adapter instead of rebuilding it.
     */
    private Activity_Index openProgramFiles() {
        Activity_Index activity = startLoggedIn();
        Object statusAdapter = listOf(R.id.listView_runingStatus).getAdapter();
        tap(activity.findViewById(R.id.tv_programFile));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_programFile).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_runingStatus).getVisibility());
        waitUntil("program files", () -> listOf(R.id.listView_programFile).getAdapter() != null
                && text(activity, R.id.tv_programFile_path).equals("当前位置：/"));
        assertEquals(statusAdapter, listOf(R.id.listView_runingStatus).getAdapter());
        return activity;
    }

    private View file(int position) {
        return row(R.id.listView_programFile, position);
    }

    private String fileName(int position) {
        return ((TextView) file(position).findViewById(R.id.tv_fileName)).getText().toString();
    }

    @Test
    public void opensAFolderGoesBackAndTicksFiles() {
        Activity_Index activity = openProgramFiles();
        assertEquals("校园音乐", fileName(0));
        // Folders have no checkbox and show the folder icon; MP3 files show their own.
        assertEquals(View.GONE, file(0).findViewById(R.id.cbx).getVisibility());
        assertEquals(R.drawable.icon_folder, shadowOf(((ImageView) file(0).findViewById(R.id.img_fileType)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_file_mp3, shadowOf(((ImageView) file(1).findViewById(R.id.img_fileType)).getDrawable()).getCreatedFromResId());

        tap(file(0).findViewById(R.id.tv_fileName));
        // The path, the count and the second name are all checked so the old root list can't pass
        // the wait.
        waitUntil("folder opened", () -> text(activity, R.id.tv_programFile_path).equals("当前位置：/校园音乐")
                && listOf(R.id.listView_programFile).getAdapter().getCount() == 3 && fileName(1).equals("校歌.mp3"));
        tap(file(2).findViewById(R.id.cbx));
        assertTrue(((CheckBox) file(2).findViewById(R.id.cbx)).isChecked());
        // Select all ticks every file and the label turns to 取消; clearing the selection reverses
        // both.
        tap(activity.findViewById(R.id.tv_selectAll_programFile));
        assertEquals("取消", text(activity, R.id.tv_selectAll_programFile));
        assertTrue(((CheckBox) file(1).findViewById(R.id.cbx)).isChecked());
        tap(activity.findViewById(R.id.btn_programFile_clearSelection));
        assertEquals("全选", text(activity, R.id.tv_selectAll_programFile));
        assertFalse(((CheckBox) file(2).findViewById(R.id.cbx)).isChecked());

        tap(activity.findViewById(R.id.ll_programFile_goBack));
        // 起床号.mp3 as the second entry proves the root list was loaded again.
        waitUntil("back at the top", () -> text(activity, R.id.tv_programFile_path).equals("当前位置：/")
                && fileName(1).equals("起床号.mp3"));
    }

    @Test
    public void auditionPlaysTheFileUntilClosed() {
        String url = domain + "/localfile/program/起床号.mp3";
        // Registered before the tab opens so the audition's player is captured and the shadow
        // knows the file; its 10000 ms duration would read 00:00:10, so the 45 s shown comes from
        // the file list.
        List<MediaPlayer> players = playersWith(url);
        openProgramFiles();

        tap(file(1).findViewById(R.id.tv_fileName));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("起床号.mp3", ((TextView) dialog.findViewById(R.id.tv_fileName)).getText().toString());
        assertEquals("时长：00:00:45", ((TextView) dialog.findViewById(R.id.tv_playTotalTime)).getText().toString());
        // The last player made is the audition's.
        ShadowMediaPlayer player = shadowOf(players.get(players.size() - 1));
        assertEquals(DataSource.toDataSource(url), player.getDataSource());
        // Playback may begin only after looper work, so the started state is waited for.
        waitUntil("playing", () -> player.getState() == State.STARTED);

        ImageView pauseResume = dialog.findViewById(R.id.img_pauseResume);
        tap(pauseResume);
        assertEquals(State.PAUSED, player.getState());
        assertEquals(R.drawable.icon_player_start, shadowOf(pauseResume.getDrawable()).getCreatedFromResId());
        tap(pauseResume);
        assertEquals(State.STARTED, player.getState());
        dialog.dismiss();
        // Dismissing stops and releases the player, which the shadow shows as END.
        waitUntil("stopped and released", () -> player.getState() == State.END);
    }

    @Test
    public void playsTheTickedFilesInTheChosenOrderAndSteersTheTask() {
        Activity_Index activity = openProgramFiles();
        Button pause = activity.findViewById(R.id.btn_programFile_pause_resume);
        // ShadowToast.reset before each tap stops the previous key's identical toast from meeting
        // the wait.
        for (int id : new int[]{R.id.btn_programFile_stop, R.id.btn_programFile_pause_resume, R.id.btn_programFile_previousSong, R.id.btn_programFile_nextSong}) {
            ShadowToast.reset();
            tap(activity.findViewById(id));
            waitForToast("无播放任务");
        }
        tap(activity.findViewById(R.id.btn_programFile_start));
        // Start checks for a terminal first, then for files.
        waitForToast("请在【运行状态】标签下方选择终端");

        tap(activity.findViewById(R.id.tv_runingStatus));
        // The second terminal row, which the task later lists as T02.
        tap(row(R.id.listView_runingStatus, 1).findViewById(R.id.cbx));
        tap(activity.findViewById(R.id.tv_programFile));
        tap(activity.findViewById(R.id.btn_programFile_start));
        waitForToast("请选择文件");
        // Select all at the root; the task holds only 起床号.mp3, so the folder in row 0 is not sent.
        tap(activity.findViewById(R.id.tv_selectAll_programFile));

        tap(activity.findViewById(R.id.btn_programFile_playOrder));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(R.id.playorder_loop, 0);
        // Choosing loop relabels the button with the order and a ▼.
        assertEquals("循环播放▼", text(activity, R.id.btn_programFile_playOrder));

        tap(activity.findViewById(R.id.btn_programFile_start));
        waitForToast("操作成功");
        BroadcastServer.Task task = server.tasks.values().iterator().next();
        // The stub's recorded values for this start with the loop order.
        assertEquals(13, task.type);
        assertEquals(2, task.playOrder);
        assertEquals(List.of("起床号.mp3"), task.files);
        assertEquals(List.of("T02"), task.terminalIds);

        tap(pause);
        // Pause and continue flip the button label and the server's paused flag.
        waitUntil("paused", () -> pause.getText().toString().equals("继续播放") && task.paused);
        tap(pause);
        waitUntil("continued", () -> pause.getText().toString().equals("暂停播放") && !task.paused);
        tap(activity.findViewById(R.id.btn_programFile_nextSong));
        // With one file in the task, next plays the same file again.
        waitUntil("next", () -> server.log.contains("task " + task.id + " now plays 起床号.mp3"));
        // Clears the start toast so the wait below needs the stop's own.
        ShadowToast.reset();
        tap(activity.findViewById(R.id.btn_programFile_stop));
        waitForToast("操作成功");
        assertTrue(server.tasks.isEmpty());
        // After stop the app holds no task, so the controls refuse again.
        tap(activity.findViewById(R.id.btn_programFile_previousSong));
        waitForToast("无播放任务");
    }
}
