/*
 * Base for the app's custom dialogs. The constructor inflates the layout and makes a Dialog with
 * the CustomDialog style, and subclasses look up their views in mView before calling show. show
 * attaches that view and sizes the window to full width. The class also holds a callback slot and
 * one reused Toast for short messages.
 */
package com.zallerex.ipBroadcast.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.zallerex.ipBroadcast.R;
import com.zallerex.ipBroadcast.util.Utils;

public class Base_Dialog {
    protected final Context mContext;
    protected final View mView;
    protected final Dialog mDialog;

    /**
     * 全局变量
     */
    protected Application_Global global;

    public Base_Dialog(Context context, int layoutID) {
        this.mContext = context;
        this.mView = LayoutInflater.from(context).inflate(layoutID, null);
        this.mDialog = new Dialog(context, R.style.CustomDialog);
        this.global = Application_Global.getInstance();
    }

    /**
     *  回传事件
     */
    public interface SetOnCallbackListener {
        void mOnCallbackListener(Boolean b, String strMsg, String strData);
    }
    /**
     * Set by callers; nothing in this class calls it, so subclasses decide when it fires.
     */
    protected SetOnCallbackListener mOnCallbackListener;
    public void setOnCallbackListener(SetOnCallbackListener onCallbackListener){
        this.mOnCallbackListener = onCallbackListener;
    }

    /**
     * 显示
     */
    protected void show() {
        // The content view is attached at each show, after a subclass has filled mView.
        this.mDialog.getWindow().setContentView(this.mView);
        this.mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.mDialog.show();
    }

    /**
     * 关闭提示框
     */
    public void closeDialog() {
        // Does nothing once the dialog is closed, so it can be called more than once.
        if (this.mDialog != null && this.mDialog.isShowing()) {
            this.mDialog.dismiss();
        }
    }

    /**
     * One Toast per dialog is kept, and later messages replace its text instead of making a new
     * toast.
     */
    private Toast mToast;
    protected void alertInfo(String info) {
        if(Utils.isNullOrEmpty(info)){
            return;
        }
        if(mToast == null){
            mToast = Toast.makeText(mContext, info, Toast.LENGTH_SHORT);
        }else{
            mToast.setText(info);
        }
        mToast.show();
    }

    protected void alertInfo_Success() {
        alertInfo("操作成功");
    }
}
