/*
 * Shows eight buttons for the sub-partitions of one terminal and sends requests about them through
 * RequestServer with the shared global config. show starts a background fetch and posts the texts
 * and on/off backgrounds of the first eight entries to the UI thread. Each numbered button and the
 * open-all and close-all buttons send their own call on a new thread, and a non-empty errmsg comes
 * back as a toast. The context must be an Activity, since results are posted with runOnUiThread.
 * setStatus repaints the buttons from a status string without a fetch.
 */
package com.zallerex.ipBroadcast.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.zallerex.ipBroadcast.R;
import com.zallerex.ipBroadcast.bean.MOther_ChildPartitionStatus;
import com.zallerex.ipBroadcast.bean.MOther_HttpResponseResult;
import com.zallerex.ipBroadcast.support.RequestServer;

import java.util.List;

public class Dialog_ChildPartition extends Base_Dialog {
    /**
     * Passed to every RequestServer call in this class; it is public, so a caller can change it
     * between calls.
     */
    public String mTerminalId;
    /**
     * Holds the last list fetched and is written from the fetch thread; nothing in this class
     * reads it back.
     */
    private List<MOther_ChildPartitionStatus> dataList_ChildPartitionStatus = null;

    /**
     * Buttons 1 to 8 match list indexes and status chars 0 to 7.
     */
    private Button btn_1;
    private Button btn_2;
    private Button btn_3;
    private Button btn_4;
    private Button btn_5;
    private Button btn_6;
    private Button btn_7;
    private Button btn_8;

    public Dialog_ChildPartition(Context context, int layoutID, String terminalId) {
        super(context, layoutID);
        mTerminalId = terminalId;

        btn_1 = mView.findViewById(R.id.btn_1);
        btn_2 = mView.findViewById(R.id.btn_2);
        btn_3 = mView.findViewById(R.id.btn_3);
        btn_4 = mView.findViewById(R.id.btn_4);
        btn_5 = mView.findViewById(R.id.btn_5);
        btn_6 = mView.findViewById(R.id.btn_6);
        btn_7 = mView.findViewById(R.id.btn_7);
        btn_8 = mView.findViewById(R.id.btn_8);
    }

    public void show() {
        initData();
        // Listeners are set again on each show, which replaces the earlier ones.
        bindEvent();
        super.show();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The fetch runs on its own thread, so show returns at once, and each refresh tap starts
        // another one.
        new Thread(() -> {
            // The local list is the one this fetch got, so a later refresh can't change it under
            // the update below.
            final List<MOther_ChildPartitionStatus> dataList_ChildPartitionStatus = this.dataList_ChildPartitionStatus = new RequestServer(global.config).GetChildPartition(mTerminalId);
            // An empty list leaves the buttons as they were. A non-empty list needs at least eight
            // entries, or get(7) throws on the UI thread.
            if (!dataList_ChildPartitionStatus.isEmpty()) {
                // 界面只能在主线程更新
                ((Activity) mContext).runOnUiThread(() -> {
                btn_1.setText(dataList_ChildPartitionStatus.get(0).text);
                // An entry with status true gets shape_opt and any other gets shape_opt_gray.
                btn_1.setBackground(mContext.getResources().getDrawable(dataList_ChildPartitionStatus.get(0).status ? R.drawable.shape_opt : R.drawable.shape_opt_gray));
                btn_2.setText(dataList_ChildPartitionStatus.get(1).text);
                btn_2.setBackground(mContext.getResources().getDrawable(dataList_ChildPartitionStatus.get(1).status ? R.drawable.shape_opt : R.drawable.shape_opt_gray));
                btn_3.setText(dataList_ChildPartitionStatus.get(2).text);
                btn_3.setBackground(mContext.getResources().getDrawable(dataList_ChildPartitionStatus.get(2).status ? R.drawable.shape_opt : R.drawable.shape_opt_gray));
                btn_4.setText(dataList_ChildPartitionStatus.get(3).text);
                btn_4.setBackground(mContext.getResources().getDrawable(dataList_ChildPartitionStatus.get(3).status ? R.drawable.shape_opt : R.drawable.shape_opt_gray));
                btn_5.setText(dataList_ChildPartitionStatus.get(4).text);
                btn_5.setBackground(mContext.getResources().getDrawable(dataList_ChildPartitionStatus.get(4).status ? R.drawable.shape_opt : R.drawable.shape_opt_gray));
                btn_6.setText(dataList_ChildPartitionStatus.get(5).text);
                btn_6.setBackground(mContext.getResources().getDrawable(dataList_ChildPartitionStatus.get(5).status ? R.drawable.shape_opt : R.drawable.shape_opt_gray));
                btn_7.setText(dataList_ChildPartitionStatus.get(6).text);
                btn_7.setBackground(mContext.getResources().getDrawable(dataList_ChildPartitionStatus.get(6).status ? R.drawable.shape_opt : R.drawable.shape_opt_gray));
                btn_8.setText(dataList_ChildPartitionStatus.get(7).text);
                btn_8.setBackground(mContext.getResources().getDrawable(dataList_ChildPartitionStatus.get(7).status ? R.drawable.shape_opt : R.drawable.shape_opt_gray));
                });
            }
        }).start();
    }

    /**
     * 设置分区状态
     */
    public void setStatus(String status){
        // Each entry that equals "1" shows its button as on, and any other value shows it gray.
        // ss[0] drives btn_1 and so on through ss[7] for btn_8. It touches views directly, so call
        // it on the main thread.
        String[] ss = status.split("");
        btn_1.setBackground(mContext.getResources().getDrawable(ss[0].equals("1") ? R.drawable.shape_opt : R.drawable.shape_opt_gray));
        btn_2.setBackground(mContext.getResources().getDrawable(ss[1].equals("1") ? R.drawable.shape_opt : R.drawable.shape_opt_gray));
        btn_3.setBackground(mContext.getResources().getDrawable(ss[2].equals("1") ? R.drawable.shape_opt : R.drawable.shape_opt_gray));
        btn_4.setBackground(mContext.getResources().getDrawable(ss[3].equals("1") ? R.drawable.shape_opt : R.drawable.shape_opt_gray));
        btn_5.setBackground(mContext.getResources().getDrawable(ss[4].equals("1") ? R.drawable.shape_opt : R.drawable.shape_opt_gray));
        btn_6.setBackground(mContext.getResources().getDrawable(ss[5].equals("1") ? R.drawable.shape_opt : R.drawable.shape_opt_gray));
        btn_7.setBackground(mContext.getResources().getDrawable(ss[6].equals("1") ? R.drawable.shape_opt : R.drawable.shape_opt_gray));
        btn_8.setBackground(mContext.getResources().getDrawable(ss[7].equals("1") ? R.drawable.shape_opt : R.drawable.shape_opt_gray));
    }

    /**
     * 绑定事件
     */
    private void bindEvent() {
        // Each button passes its zero-based index. Nothing here fetches again after a toggle, so
        // colors change only after a refresh or a setStatus call.
        mView.findViewById(R.id.btn_1).setOnClickListener(v -> toggleChildPartition(0));
        mView.findViewById(R.id.btn_2).setOnClickListener(v -> toggleChildPartition(1));
        mView.findViewById(R.id.btn_3).setOnClickListener(v -> toggleChildPartition(2));
        mView.findViewById(R.id.btn_4).setOnClickListener(v -> toggleChildPartition(3));
        mView.findViewById(R.id.btn_5).setOnClickListener(v -> toggleChildPartition(4));
        mView.findViewById(R.id.btn_6).setOnClickListener(v -> toggleChildPartition(5));
        mView.findViewById(R.id.btn_7).setOnClickListener(v -> toggleChildPartition(6));
        mView.findViewById(R.id.btn_8).setOnClickListener(v -> toggleChildPartition(7));
        // Refresh runs the same fetch as show.
        mView.findViewById(R.id.btn_refresh).setOnClickListener(v -> initData());
        mView.findViewById(R.id.btn_openAll).setOnClickListener(v -> openChildPartition());
        mView.findViewById(R.id.btn_closeAll).setOnClickListener(v -> closeChildPartition());
        mView.findViewById(R.id.btn_exit).setOnClickListener(v -> closeDialog());
    }

    /**
     * 开启所有分区
     */
    private void openChildPartition(){
        // The result is only checked for a non-empty errmsg, and the button colors are not updated
        // here.
        new Thread(() -> {
            MOther_HttpResponseResult m = new RequestServer(global.config).OpenChildPartition(mTerminalId);
            // alertInfo makes a Toast, so it is posted to the UI thread.
            if (!m.errmsg.isEmpty()) {
                ((Activity) mContext).runOnUiThread(() -> {
                    alertInfo(m.errmsg);
                });
            }
        }).start();
    }

    /**
     * 关闭所有分区
     */
    private void closeChildPartition(){
        new Thread(() -> {
            // Same pattern as openChildPartition, calling CloseChildPartition.
            MOther_HttpResponseResult m = new RequestServer(global.config).CloseChildPartition(mTerminalId);
            if (!m.errmsg.isEmpty()) {
                ((Activity) mContext).runOnUiThread(() -> {
                    alertInfo(m.errmsg);
                });
            }
        }).start();
    }

    /**
     * 分区开关
     */
    private void toggleChildPartition(int index){
        new Thread(() -> {
            // index is 0 to 7, matching the button bound in bindEvent. errmsg is read without a
            // null check, so the result must carry one.
            MOther_HttpResponseResult m = new RequestServer(global.config).ToggleChildPartition(mTerminalId, index);
            if (!m.errmsg.isEmpty()) {
                ((Activity) mContext).runOnUiThread(() -> {
                    alertInfo(m.errmsg);
                });
            }
        }).start();
    }
}
