package com.zallerex.ipBroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

    @Test
    public void logsInFromTheLauncherAndOpensTheMainScreen() {
        Activity_Index activity = startLoggedIn();
        waitUntil("product name", () -> text(activity, R.id.tv_productName).equals("IP网络广播演示服务器"));
        assertEquals(4, listOf(R.id.listView_runingStatus).getAdapter().getCount());
    }
}
