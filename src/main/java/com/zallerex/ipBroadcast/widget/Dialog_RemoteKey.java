/*
 * Shows a remote-control keypad dialog whose buttons each send a numeric key code to a server
 * through RequestServer. show() attaches the click handlers before the dialog appears, and each
 * handler calls doActionByKey, which makes the request on a worker thread and reports the outcome
 * back on the UI thread as an alert. Numbered buttons 1 to 20 also move a highlight so the most
 * recently chosen one stays marked, while the volume and pause/stop keys send their codes without
 * changing that highlight.
 */
package com.zallerex.ipBroadcast.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.zallerex.ipBroadcast.R;
import com.zallerex.ipBroadcast.bean.MOther_HttpResponseResult;
import com.zallerex.ipBroadcast.support.RequestServer;

public class Dialog_RemoteKey extends Base_Dialog {

    /**
     * The numbered button currently drawn with the warning background; null until the first
     * numbered button is clicked.
     */
    private Button btn_lastClick;

    public Dialog_RemoteKey(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
    }

    @Override
    public void show() {
        // Handlers are attached here rather than in the constructor, so mView is looked up when
        // the dialog is shown. Calling setOnClickListener again replaces the previous listener, so
        // showing the dialog repeatedly does not stack handlers.
        bindEvent();
        super.show();
    }

    // Each button sends its remote key code to the server
    private void bindEvent() {
        // Each numbered button's label index is also its key code, for example btn_7 sends 7, and
        // then becomes the highlighted button.
        mView.findViewById(R.id.btn_1).setOnClickListener(view -> {
            doActionByKey(1);
            setLastClickBtn((Button) view);
        });
        mView.findViewById(R.id.btn_2).setOnClickListener(view -> {
            doActionByKey(2);
            setLastClickBtn((Button) view);
        });
        mView.findViewById(R.id.btn_3).setOnClickListener(view -> {
            doActionByKey(3);
            setLastClickBtn((Button) view);
        });
        mView.findViewById(R.id.btn_4).setOnClickListener(view -> {
            doActionByKey(4);
            setLastClickBtn((Button) view);
        });
        mView.findViewById(R.id.btn_5).setOnClickListener(view -> {
            doActionByKey(5);
            setLastClickBtn((Button) view);
        });
        mView.findViewById(R.id.btn_6).setOnClickListener(view -> {
            doActionByKey(6);
            setLastClickBtn((Button) view);
        });
        mView.findViewById(R.id.btn_7).setOnClickListener(view -> {
            doActionByKey(7);
            setLastClickBtn((Button) view);
        });
        mView.findViewById(R.id.btn_8).setOnClickListener(view -> {
            doActionByKey(8);
            setLastClickBtn((Button) view);
        });
        mView.findViewById(R.id.btn_9).setOnClickListener(view -> {
            doActionByKey(9);
            setLastClickBtn((Button) view);
        });
        mView.findViewById(R.id.btn_10).setOnClickListener(view -> {
            doActionByKey(10);
            setLastClickBtn((Button) view);
        });
        mView.findViewById(R.id.btn_11).setOnClickListener(view -> {
            doActionByKey(11);
            setLastClickBtn((Button) view);
        });
        mView.findViewById(R.id.btn_12).setOnClickListener(view -> {
            doActionByKey(12);
            setLastClickBtn((Button) view);
        });
        mView.findViewById(R.id.btn_13).setOnClickListener(view -> {
            doActionByKey(13);
            setLastClickBtn((Button) view);
        });
        mView.findViewById(R.id.btn_14).setOnClickListener(view -> {
            doActionByKey(14);
            setLastClickBtn((Button) view);
        });
        mView.findViewById(R.id.btn_15).setOnClickListener(view -> {
            doActionByKey(15);
            setLastClickBtn((Button) view);
        });
        mView.findViewById(R.id.btn_16).setOnClickListener(view -> {
            doActionByKey(16);
            setLastClickBtn((Button) view);
        });
        mView.findViewById(R.id.btn_17).setOnClickListener(view -> {
            doActionByKey(17);
            setLastClickBtn((Button) view);
        });
        mView.findViewById(R.id.btn_18).setOnClickListener(view -> {
            doActionByKey(18);
            setLastClickBtn((Button) view);
        });
        mView.findViewById(R.id.btn_19).setOnClickListener(view -> {
            doActionByKey(19);
            setLastClickBtn((Button) view);
        });
        mView.findViewById(R.id.btn_20).setOnClickListener(view -> {
            doActionByKey(20);
            setLastClickBtn((Button) view);
        });

        // Control keys use codes 30, 31 and 32, outside the 1 to 20 range, and leave the numbered
        // highlight where it was.
        mView.findViewById(R.id.btn_volumeAdd).setOnClickListener(view -> doActionByKey(30));
        mView.findViewById(R.id.btn_volumeDecrease).setOnClickListener(view -> doActionByKey(31));
        mView.findViewById(R.id.btn_pause_stop).setOnClickListener(view -> doActionByKey(32));
    }

    /**
     * Keeps at most one highlighted button by restoring the previous one to shape_opt before
     * painting the new one with shape_opt_warning.
     */
    private void setLastClickBtn(Button btn) {
        // Skipped on the first click, when no button has been highlighted yet.
        if (btn_lastClick != null)
            btn_lastClick.setBackground(mContext.getResources().getDrawable(R.drawable.shape_opt));

        btn.setBackground(mContext.getResources().getDrawable(R.drawable.shape_opt_warning));
        btn_lastClick = btn;
    }


    private void doActionByKey(int remoteKey) {
        // The server call runs on a new thread per key press so the dialog stays responsive while
        // it waits.
        new Thread(()->{
            RequestServer myHttpServer = new RequestServer(global.config);
            MOther_HttpResponseResult result = myHttpServer.DoActionByRemoteKey(remoteKey);
            ((Activity) mContext).runOnUiThread(() -> {
                // An empty errmsg is treated as success; any text in it is shown to the user as
                // the error.
                if (!result.errmsg.isEmpty()) {
                    alertInfo(result.errmsg);
                } else {
                    alertInfo_Success();
                }
            });
        }).start();
    }
}
