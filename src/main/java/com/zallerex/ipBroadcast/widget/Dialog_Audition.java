/*
 * Plays an audio URL in a dialog that shows its file name and duration. show fills the labels and
 * starts async preparation of the MediaPlayer, which starts playing once it is prepared. A button
 * toggles pause and resume, with mIsStart choosing the action and the icon. Dismissing the dialog
 * stops and releases the player and nulls the field, so the next show builds a new one.
 */
package com.zallerex.ipBroadcast.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallerex.ipBroadcast.R;

public class Dialog_Audition extends Base_Dialog {

    // 标题
    private String mFileName;
    // 播放内容
    private String mUrl;
    // 播放时长
    private String mPlayTotalTime;

    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * True while playing; the toggle reads it to choose between pause and start.
     */
    private boolean mIsStart = true;

    private TextView tv_playTotalTime;
    private TextView tv_fileName;

    public Dialog_Audition(Context context, int layoutID, String fileName, String url, String playTotalTime) {
        super(context, layoutID);
        mFileName = fileName;
        mUrl = url;
        mPlayTotalTime = playTotalTime;

        tv_playTotalTime = mView.findViewById(R.id.tv_playTotalTime);
        tv_fileName = mView.findViewById(R.id.tv_fileName);
    }

    public void show() {
        // The labels and player are set up before super.show attaches and shows the view.
        fillData();
        bindEvent();
        super.show();
    }

    private void fillData(){
        tv_fileName.setText(mFileName);
        tv_playTotalTime.setText("时长：" + mPlayTotalTime);
        // Each show plays from the start, so the pause state starts over too.
        mIsStart = true;

        Uri uri = Uri.parse(mUrl);
        try {
            if (this.mediaPlayer == null) {
                // The dialog released the last player when it closed.
                this.mediaPlayer = new MediaPlayer();
            }else{
                // A player kept from an earlier show is reset to idle, since setDataSource needs
                // that state.
                this.mediaPlayer.reset();
            }
            this.mediaPlayer.setDataSource(mContext, uri);
            this.mediaPlayer.prepareAsync();
            // Playback begins only when the async preparation finishes.
            this.mediaPlayer.setOnPreparedListener(mp -> mp.start());

        } catch (Exception e) {
            // On failure the dialog still opens with no playback, and the error is only printed.
            e.printStackTrace();
        }
    }

    /**
     * 绑定事件
     */
    private void bindEvent() {
        ImageView img = mView.findViewById(R.id.img_pauseResume);
        img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_player_pause));
        img.setOnClickListener(v -> {
            // While playing, the pause icon shows. A tap pauses and swaps in the start icon, and
            // the next tap does the reverse.
            if(mIsStart){
                img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_player_start));
                mediaPlayer.pause();
            }else{
                img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_player_pause));
                mediaPlayer.start();
            }
            mIsStart = !mIsStart;
        });

        // 监听窗口关闭
        mDialog.setOnDismissListener(dialogInterface -> {
            // Stops playback and releases the player however the dialog is closed. closeDialog then
            // finds it no longer showing and does nothing.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            closeDialog();
        });
    }

}
