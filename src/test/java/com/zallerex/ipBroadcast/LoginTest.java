/*
 * Tests the login screen as Activity_Index opens it, against the stub server: what it shows with
 * and without saved settings, the captcha, each refusal, form encoding of the user name and a full
 * login.
 */
package com.zallerex.ipBroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.zallerex.ipBroadcast.support.ConfigHelper;
import com.zallerex.ipBroadcast.util.CodeUtils;
import com.zallerex.ipBroadcast.widget.Application_Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

    private Activity_Login openLogin() {
        // With mIsLogin reset by startServer, Activity_Index starts the login screen during setup,
        // and that intent builds it.
        index = Robolectric.buildActivity(Activity_Index.class).setup();
        return Robolectric.buildActivity(Activity_Login.class, shadowOf(index.get()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void opensFilledFromTheSavedSettingsWithTheServersProductName() {
        saveServer();
        Activity_Login login = openLogin();
        assertEquals(domain, text(login, R.id.et_domain));
        assertEquals("admin", text(login, R.id.et_userName));
        assertEquals("1.00", text(login, R.id.et_version));
        // The product name is fetched from the saved server, so it is waited for.
        waitUntil("product name", () -> text(login, R.id.tv_productName).equals("IP网络广播演示服务器"));
    }

    @Test
    public void opensWithAnEmptyServerOnAFreshInstall() {
        Activity_Login login = openLogin();
        // With nothing saved the domain holds only the scheme and the product name keeps its
        // built-in text.
        assertEquals("http://", text(login, R.id.et_domain));
        assertEquals("新一代IP网络广播系统", text(login, R.id.tv_productName));
    }

    @Test
    public void tappingTheCaptchaMakesANewCode() {
        Activity_Login login = openLogin();
        ImageView captcha = login.findViewById(R.id.iv_vcode);
        Drawable first = captcha.getDrawable();
        String firstCode = CodeUtils.code;
        assertNotNull(first);
        assertEquals(4, firstCode.length());
        tap(captcha);
        // A repeat is possible but unlikely: 55^4 = 9,150,625 codes.
        assertNotEquals(firstCode, CodeUtils.code);
        assertNotEquals(first, captcha.getDrawable());
    }

    @Test
    public void refusesEachEmptyFieldAWrongCaptchaAndAWrongPassword() {
        Activity_Login login = openLogin();
        // Each row is domain, user name, password, captcha and expected toast. The captcha is read
        // once here, so the last row only reaches the password check if failed attempts keep the
        // code, and its lowercase copy passing shows the captcha is compared without case.
        String[][] cases = {
                {"", "admin", "admin123", CodeUtils.code, "服务器不可为空"},
                {domain, "", "admin123", CodeUtils.code, "用户名不可为空"},
                {domain, "admin", "", CodeUtils.code, "密码不可为空"},
                {domain, "admin", "admin123", "", "验证码不可为空"},
                {domain, "admin", "admin123", "wxyz1", "验证码错误"},
                {domain, "admin", "wrong", CodeUtils.code.toLowerCase(), "用户名或密码错误"},
        };
        for (String[] c : cases) {
            type(login, R.id.et_domain, c[0]);
            type(login, R.id.et_userName, c[1]);
            type(login, R.id.et_password, c[2]);
            type(login, R.id.et_vcode, c[3]);
            tap(login.findViewById(R.id.btnEnter));
            // All six toasts differ, so each wait cannot be met by the previous case's toast.
            waitForToast(c[4]);
        }
        assertFalse(Activity_Index.mIsLogin);
        assertFalse(login.isFinishing());
    }

    @Test
    public void aUserNameWithAnAmpersandReachesTheServerAsTyped() {
        Activity_Login login = openLogin();
        type(login, R.id.et_domain, domain);
        // Unencoded, the & would split the form body and the server would see the user R.
        type(login, R.id.et_userName, "R&D");
        type(login, R.id.et_password, "rd2024");
        type(login, R.id.et_vcode, CodeUtils.code);
        tap(login.findViewById(R.id.btnEnter));
        waitUntil("login", login::isFinishing);
        assertEquals("R&D", ConfigHelper.getConfig(RuntimeEnvironment.getApplication()).userName);
    }

    @Test
    public void aRightLoginSavesTheSettingsAndOpensTheMainScreen() {
        Activity_Index activity = startLoggedIn();
        assertTrue(Activity_Index.mIsLogin);
        assertEquals(domain, ConfigHelper.getConfig(RuntimeEnvironment.getApplication()).domain);
        // The stub server's token is 32 characters long.
        assertEquals(32, Application_Global.token.length());
        waitUntil("product name", () -> text(activity, R.id.tv_productName).equals("IP网络广播演示服务器"));
    }
}
