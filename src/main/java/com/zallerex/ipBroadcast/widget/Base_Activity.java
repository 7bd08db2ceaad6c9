/*
 * Base activity that gives subclasses the global state and one Toast per activity, so a new
 * message replaces the one on screen.
 */
package com.zallerex.ipBroadcast.widget;

import android.app.Activity;
import android.widget.Toast;

import com.zallerex.ipBroadcast.util.Utils;

/**
 * Base of the app's activities: the global state and the one reused Toast.
 */
public class Base_Activity extends Activity {
    /**
     * 全局变量
     */
    protected Application_Global global = Application_Global.getInstance();

    private Toast mToast;

    protected void alertInfo(String info) {
        // Null or empty text shows nothing and leaves any current toast alone.
        if (Utils.isNullOrEmpty(info)) {
            return;
        }
        if (mToast == null) {
            mToast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(info);
        }
        mToast.show();
    }

    protected void alertInfo_Success() {
        alertInfo("操作成功");
    }
}
