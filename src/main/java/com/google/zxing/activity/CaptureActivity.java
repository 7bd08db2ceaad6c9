/*
 * Reads QR codes from the camera preview and turns one into a login request. The camera is opened
 * in onResume and released in onPause, and while it is open each preview frame reaches
 * onPreviewFrame, which decodes the luminance plane with ZXing's QRCodeReader and parses the text
 * as JSON. A code with a uid sets mIsBusy and starts either the app login or the web login on a
 * worker thread, chosen by the "from" extra read in onCreate. mIsBusy drops later frames until a
 * request fails; a successful one finishes the activity.
 */
package com.google.zxing.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zallerex.ipBroadcast.Activity_Index;
import com.zallerex.ipBroadcast.R;
import com.zallerex.ipBroadcast.bean.MOther_Client_Config;
import com.zallerex.ipBroadcast.bean.MOther_HttpResponseResult;
import com.zallerex.ipBroadcast.bean.MOther_LoginResult;
import com.zallerex.ipBroadcast.bean.MOther_ScanResult;
import com.zallerex.ipBroadcast.support.ConfigHelper;
import com.zallerex.ipBroadcast.support.RequestServer;
import com.zallerex.ipBroadcast.util.Utils;
import com.zallerex.ipBroadcast.widget.Base_Activity;

/**
 * Scans a QR code from the camera preview. The code's text is a MOther_ScanResult: from "login" it
 * logs the app in through Login_App_Scan, from "index" it signs a web page in through LoginWeb.
 */
public class CaptureActivity extends Base_Activity implements Camera.PreviewCallback {

    /**
     * Only "login" chooses the app login; any other value, null included, chooses the web login.
     */
    private String mFrom;
    private SurfaceView sv_preview;
    private Camera mCamera;
    /**
     * True while a scanned code is being sent, so later frames are passed over.
     */
    private volatile boolean mIsBusy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        mFrom = this.getIntent().getStringExtra("from");
        sv_preview = this.findViewById(R.id.sv_preview);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Camera.open() takes the first back-facing camera and returns null on a device
            // without one; setPreviewDisplay on null then throws into the catch, and mCamera stays
            // null so onPause skips it.
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(sv_preview.getHolder());
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            Utils.Log("CaptureActivity", e.toString());
            alertInfo("无法打开摄像头");
        }
    }

    @Override
    public void onPause() {
        if (mCamera != null) {
            // The callback is cleared before release so no frame reaches onPreviewFrame, which
            // reads the camera's parameters, after the camera is gone.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mIsBusy) {
            return;
        }
        // The frame is read as the default NV21 format, whose first width*height bytes are the Y
        // plane that PlanarYUVLuminanceSource uses; the crop is the whole frame with no mirroring.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            return;   //这一帧没有二维码
        }

        // Text that is not JSON gives null through Utils.fromJson, so any other QR code shows the
        // invalid-code toast and scanning goes on.
        MOther_ScanResult scanResult = Utils.fromJson(text, MOther_ScanResult.class);
        if (scanResult == null || Utils.isNullOrEmpty(scanResult.uid)) {
            alertInfo("无效的二维码");
            return;
        }
        // Set before the request starts and cleared only when it fails, so only one request is in
        // flight at a time.
        mIsBusy = true;
        if ("login".equals(mFrom)) {
            login(scanResult);
        } else {
            loginWeb(scanResult);
        }
    }

    /**
     * Logs the app in as Activity_Login.login does, with the code's url as the domain where it has
     * one.
     */
    private void login(MOther_ScanResult scanResult) {
        MOther_Client_Config config = ConfigHelper.getConfig(this);
        // The code's url replaces the domain only in this copy; it is stored only after the server
        // accepts the login.
        if (!Utils.isNullOrEmpty(scanResult.url)) {
            config.domain = scanResult.url;
        }
        new Thread(() -> {
            MOther_HttpResponseResult response = new RequestServer(config).Login_Scan(scanResult.uid);
            if (!response.errmsg.isEmpty()) {
                this.runOnUiThread(() -> alertInfo(response.errmsg));
                // Cleared from the worker thread, which is why the field is volatile; later frames
                // are then decoded again.
                mIsBusy = false;
                return;
            }

            ConfigHelper.save(this, config);
            // Re-read after saving so the global settings are the stored ones.
            global.config = ConfigHelper.getConfig(this);
            // response.result is serialised and parsed again to turn the generic result into a
            // typed MOther_LoginResult.
            MOther_LoginResult result = Utils.fromJson(Utils.toJson(response.result), MOther_LoginResult.class);
            global.token = result.access_token;
            Activity_Index.mIsLogin = true;

            this.runOnUiThread(() -> finish());
        }).start();
    }

    private void loginWeb(MOther_ScanResult scanResult) {
        new Thread(() -> {
            MOther_HttpResponseResult response = new RequestServer(global.config).LoginWeb(scanResult.uid);
            this.runOnUiThread(() -> {
                if (!response.errmsg.isEmpty()) {
                    alertInfo(response.errmsg);
                    mIsBusy = false;
                } else {
                    alertInfo_Success();
                    finish();
                }
            });
        }).start();
    }
}
