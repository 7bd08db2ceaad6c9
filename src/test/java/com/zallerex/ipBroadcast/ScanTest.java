/*
 * Checks QR scanning from the login screen and from the main screen against Robolectric's camera
 * shadow. openScanner takes the intent that a screen started, checks that it targets the capture
 * activity with the expected from extra, and builds and resumes that activity. show then feeds one
 * synthetic preview frame to the camera's preview callback. Each test feeds bad codes first and
 * waits for their rejection toasts, then a valid JSON code, and then checks the login state or the
 * server log.
 */
package com.zallerex.ipBroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zallerex.ipBroadcast.support.ConfigHelper;
import com.zallerex.ipBroadcast.widget.Application_Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class ScanTest extends AppTestBase {

    /** The scanner that a screen opened, resumed so that its camera previews. */
    private ActivityController<CaptureActivity> openScanner(android.app.Activity from, String expectedFrom) {
        // getNextStartedActivity consumes the intent, so it is called once for each screen opened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(expectedFrom, intent.getStringExtra("from"));
        // setup runs create, start and resume, and the camera only previews once the activity is
        // resumed.
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup();
    }

    /** The camera sees the QR code of the text, as one preview frame (NV21: luminance, then chroma). */
    private static void show(CaptureActivity capture, String text) throws Exception {
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        ShadowCamera shadow = shadowOf(camera);
        assertTrue(shadow.isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame holds width×height luminance bytes followed by half as many chroma bytes;
        // a 640×480 preview, for example, gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luminance is set to white and chroma to the neutral 128, so the frame starts as plain
        // white with no colour.
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        if (text != null) {
            // The code fills a square as large as the shorter side, drawn from the top-left
            // corner, with dark modules at luminance 0.
            int side = Math.min(size.width, size.height);
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Only luminance bytes are written, at offset y × width + x, while the chroma
                    // plane stays neutral.
                    frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        shadow.invokePreviewCallback(frame);
    }

    @Test
    public void aScannedCodeLogsTheAppIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        index = Robolectric.buildActivity(Activity_Index.class).setup();
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class, shadowOf(index.get()).getNextStartedActivity()).setup().get();
        tap(login.findViewById(R.id.btnScan));
        ActivityController<CaptureActivity> scanner = openScanner(login, "login");
        CaptureActivity capture = scanner.get();

        // A blank frame comes first, then text that is not JSON, which must bring the invalid-code
        // toast.
        show(capture, null);
        show(capture, "not json");
        waitForToast("无效的二维码");
        // A uid the server does not know is refused with a toast. A known uid with act scancode
        // then logs in and closes the scanner.
        show(capture, "{\"uid\":\"u9\",\"url\":\"" + domain + "\"}");
        waitForToast("用户不存在");
        show(capture, "{\"uid\":\"u2\",\"act\":\"scancode\",\"url\":\"" + domain + "\"}");
        waitUntil("logged in", capture::isFinishing);
        // After the login the app holds a 32-character token and has saved the scanned url as its
        // domain.
        assertTrue(Activity_Index.mIsLogin);
        assertEquals(32, Application_Global.token.length());
        assertEquals(domain, ConfigHelper.getConfig(RuntimeEnvironment.getApplication()).domain);
        assertTrue(server.log.contains("user teacher logged in"));
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        // Pausing the scanner must release the camera.
        scanner.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void aScannedCodeOnTheMainScreenSignsTheWebPageIn() throws Exception {
        Activity_Index activity = startLoggedIn();
        tap(activity.findViewById(R.id.ll_scan));
        // Without the camera permission, tapping scan only requests it, and the next started
        // intent must not be the capture activity.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Intent asked = shadowOf(activity).getNextStartedActivity();   // the system's permission request
        assertFalse(asked.getComponent() != null && asked.getComponent().getClassName().equals(CaptureActivity.class.getName()));

        // Once the permission is granted, the same tap opens the scanner with from set to index.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(activity.findViewById(R.id.ll_scan));
        CaptureActivity capture = openScanner(activity, "index").get();
        // An empty uid is refused as invalid.
        show(capture, "{\"uid\":\"\"}");
        waitForToast("无效的二维码");
        // A page id with act scancode and no url signs that web page in under the logged-in admin
        // account.
        show(capture, "{\"uid\":\"page-7\",\"act\":\"scancode\"}");
        waitUntil("signed in", capture::isFinishing);
        waitForToast("操作成功");
        assertTrue(server.log.contains("web page page-7 signed in as admin"));
    }
}
