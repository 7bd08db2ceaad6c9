/*
 * Collects a server address, user name, password and an on-screen verification code, checks them,
 * and signs in on a background thread. onCreate loads the saved config into global.config, fills
 * the fields from it and wires up the buttons; the password field gets focus when the domain and
 * user name are already known. A successful login saves the entered domain and user name, reloads
 * global.config, stores the access token in global.token and raises the shared
 * Activity_Index.mIsLogin flag before finishing. onResume checks that same flag, so the screen
 * closes itself whenever it returns to the front after a login has already happened.
 */
package com.zallerex.ipBroadcast;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallerex.ipBroadcast.bean.MOther_Client_Config;
import com.zallerex.ipBroadcast.bean.MOther_HttpResponseResult;
import com.zallerex.ipBroadcast.bean.MOther_LoginResult;
import com.zallerex.ipBroadcast.support.ConfigHelper;
import com.zallerex.ipBroadcast.support.RequestServer;
import com.zallerex.ipBroadcast.util.CodeUtils;
import com.zallerex.ipBroadcast.util.MD5Util;
import com.zallerex.ipBroadcast.util.Utils;
import com.zallerex.ipBroadcast.widget.Base_Activity;
import com.google.zxing.activity.CaptureActivity;

public class Activity_Login extends Base_Activity {

    private TextView tv_productName;
    private EditText et_version;
    private EditText et_domain;
    private EditText et_userName;
    private EditText et_password;
    private EditText et_vcode;
    private ImageView iv_vcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        tv_productName = this.findViewById(R.id.tv_productName);
        et_version = this.findViewById(R.id.et_version);
        et_domain = this.findViewById(R.id.et_domain);
        et_userName = this.findViewById(R.id.et_userName);
        et_password = this.findViewById(R.id.et_password);
        et_vcode = this.findViewById(R.id.et_vcode);
        iv_vcode = this.findViewById(R.id.iv_vcode);

        init();
        fillData();
        bindEvent();

        // Draws the first verification image; login later compares the typed code against
        // CodeUtils.code.
        iv_vcode.setImageBitmap(new CodeUtils().createBitmap());
    }

    //region Event
    @Override
    public void onResume() {
        super.onResume();

        // Activity_Index.mIsLogin is static and shared, so a login completed while this screen was
        // in the background still closes it here.
        if (Activity_Index.mIsLogin) {
            this.runOnUiThread(() -> {
                finish();
            });
        }
    }
    //endregion

    //region Logic Define
    private void init() {//初始化变量
        // fillData reads global.config, so this must run before it.
        global.config = ConfigHelper.getConfig(this);
    }

    private void fillData() {//填充UI数据

        tv_productName.setText(global.config.productName);
        et_version.setText(Utils.getVersionName(this));
        et_domain.setText(global.config.domain);
        et_userName.setText(global.config.userName);

        if (Utils.isNullOrEmpty(global.config.domain) == false && Utils.isNullOrEmpty(global.config.userName) == false) {
            et_password.setFocusable(true);
            et_password.requestFocus();
            et_password.setFocusableInTouchMode(true);
            et_password.requestFocusFromTouch();
        }

        // The product name is fetched only when a domain is saved. The result updates the label on
        // the UI thread and also global.config.productName, which login copies into the config it
        // saves.
        if (!Utils.isNullOrEmpty(global.config.domain)) {
            new Thread(() -> {
                String productName = new RequestServer(global.config).GetProductName();
                if (!productName.isEmpty()) {
                    this.runOnUiThread(() -> {
                        tv_productName.setText(productName);
                    });
                    global.config.productName = productName;
                }
            }).start();
        } else {
            // With no saved domain, the field is prefilled with the scheme so the user types only
            // the host.
            et_domain.setText("http://");
        }
    }

    private void bindEvent() {
        this.findViewById(R.id.btnEnter).setOnClickListener(v -> {
            if (Utils.isRepeatClick())
                return;

            login();
        });
        this.findViewById(R.id.btnScan).setOnClickListener(v -> {
            if (Utils.isRepeatClick())
                return;

            // When the camera permission is missing, this click only asks for it (request code 1)
            // and does not open the scanner.
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 1);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, CaptureActivity.class);
                intent.putExtra("from", "login");
                startActivity(intent);
            }
        });

        iv_vcode.setOnClickListener(v -> {
            if (Utils.isRepeatClick())
                return;

            // Tapping the image draws a fresh verification image in place of the old one.
            iv_vcode.setImageBitmap(new CodeUtils().createBitmap());
        });
    }

    private void login() {
        // Builds a new config from the fields instead of editing global.config, so nothing is
        // stored unless the server accepts the login; productName is carried over from the current
        // config.
        MOther_Client_Config config = new MOther_Client_Config();
        config.domain = et_domain.getText().toString();
        config.userName = et_userName.getText().toString();
        config.productName = global.config.productName;
        String password = et_password.getText().toString();
        String vcode = et_vcode.getText().toString();

        // Checks run in the order domain, user name, password, code, and stop with an alert at the
        // first empty one.
        if (config.domain.isEmpty()) {
            alertInfo("服务器不可为空");
            return;
        }
        if (config.userName.isEmpty()) {
            alertInfo("用户名不可为空");
            return;
        }
        if (password.isEmpty()) {
            alertInfo("密码不可为空");
            return;
        }

        if (vcode.isEmpty()) {
            alertInfo("验证码不可为空");
            return;
        }
        // The code check ignores case, so "ab3d" matches a stored "AB3D". It runs locally, before
        // any request is sent.
        if (!vcode.toUpperCase().equals(CodeUtils.code.toUpperCase())) {
            alertInfo("验证码错误");
            return;
        }

        new Thread(() -> {
            // The password is passed through MD5Util.encrypt twice, and only this result is sent.
            String newPassword = MD5Util.encrypt(MD5Util.encrypt(password));
            MOther_HttpResponseResult response = new RequestServer(config).Login(config.userName, newPassword);
            // A non-empty errmsg means failure: the message is shown on the UI thread and nothing
            // is saved.
            if (!response.errmsg.isEmpty()) {
                this.runOnUiThread(() -> {
                    alertInfo(response.errmsg);
                });
                return;
            }

            ConfigHelper.save(this, config);
            // Reloads from storage after saving, so global.config matches what ConfigHelper
            // persisted.
            global.config = ConfigHelper.getConfig(this);
            // response.result is serialized back to JSON and parsed again to turn it into a typed
            // MOther_LoginResult.
            MOther_LoginResult result = Utils.fromJson(Utils.toJson(response.result), MOther_LoginResult.class);
            global.token = result.access_token;
            // Raised after the token is stored, so code that reads the flag finds the token
            // already in place.
            Activity_Index.mIsLogin = true;

            this.runOnUiThread(() -> {
                finish();
            });
        }).start();
    }
    //endregion
}
