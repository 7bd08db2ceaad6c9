/*
 * Shows one text-to-speech item, looked up by the "id" intent extra, and lets the user listen to
 * its audio. fillData loads the item into mEntity on a background thread, then shows its name,
 * play time and text on the UI thread; an error shows an alert and closes the screen. The audition
 * button's own label holds the play state and toggles playback through a single MediaPlayer, which
 * is reset between uses and released in onDestroy.
 */
package com.zallerex.ipBroadcast;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.zallerex.ipBroadcast.bean.MOther_HttpResponseResult;
import com.zallerex.ipBroadcast.bean.MOther_TTS_item;
import com.zallerex.ipBroadcast.support.RequestServer;
import com.zallerex.ipBroadcast.util.Utils;
import com.zallerex.ipBroadcast.widget.Base_Activity;

public class Activity_TTS_Details extends Base_Activity {

    private String mId;
    private TextView tv_name;
    private TextView tv_playTotalTime;
    private TextView tv_text;
    private MOther_TTS_item mEntity;
    private MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts_details);

        mId = this.getIntent().getStringExtra("id");
        tv_name = this.findViewById(R.id.tv_name);
        tv_playTotalTime = this.findViewById(R.id.tv_playTotalTime);
        tv_text = this.findViewById(R.id.tv_text);

        init();
        fillData();
        bindEvent();
    }

    //region Logic Define
    private void init() {

    }

    private void fillData() {//填充UI数据
        new Thread(() -> {
            MOther_HttpResponseResult response = new RequestServer(global.config).GetInfo_TTS(mId);
            if (!response.errmsg.isEmpty()) {
                this.runOnUiThread(() -> {
                    alertInfo(response.errmsg);
                    finish();
                });
                return;
            }

            // mEntity is written on the worker thread; the audition click treats null as not yet
            // loaded.
            mEntity = Utils.fromJson(Utils.toJson(response.result), MOther_TTS_item.class);

            this.runOnUiThread(() -> {
                tv_name.setText(mEntity.name);
                tv_playTotalTime.setText("时长：" + mEntity.extend_PlayTotalTime);
                tv_text.setText(mEntity.text);
            });
        }).start();
    }

    private void bindEvent() {
        Button btn_audition = this.findViewById(R.id.btn_audition);
        btn_audition.setOnClickListener(v -> {
            String text = btn_audition.getText().toString();
            // The current label decides the action, so each tap flips between starting and
            // stopping.
            switch (text) {
                case "试听":
                    // Before the item arrives, a tap does nothing and the label stays unchanged.
                    if (mEntity == null) { //记录未加载完成
                        break;
                    }
                    btn_audition.setText("停止试听");
                    audition_start(global.config.domain + mEntity.fullName);
                    break;
                case "停止试听":
                    btn_audition.setText("试听");
                    audition_stop();
                    break;
            }
        });

        this.findViewById(R.id.btnClose).setOnClickListener(v -> {
            finish();
        });
    }

    private void audition_start(String mp3Path) {
        Uri uri = Uri.parse(mp3Path);
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                // Reset returns a used player to the idle state, which setDataSource requires.
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(this, uri);
            // Preparation runs asynchronously, and playback begins from the prepared callback.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void audition_stop() {
        if (mediaPlayer != null) {
            // Reset stops playback but keeps the player usable for the next audition.
            mediaPlayer.reset();
        }
    }

    @Override
    protected void onDestroy() {
        audition_stop();
        // Released after the reset, so the player's resources are freed when the screen closes.
        mediaPlayer.release();
        super.onDestroy();
    }
    //endregion
}
