/*
 * After the server drops its sessions, a freshly opened MainActivity must start ActivityLogin with
 * NEW_TASK and CLEAR_TASK set, and both that MainActivity and the one from registration must be
 * finishing.
 */
package cn.net.calsatra.chat.android;

import android.content.Intent;

import cn.net.calsatra.chat.android.ui.activity.ActivityLogin;
import cn.net.calsatra.chat.android.ui.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LogoutTest extends Device {
    @Test
    public void sessionTheServerNoLongerKnowsSendsTheUserToLogin() {
        MainActivity signedIn = register("pw");
        server.dropSessions();
        MainActivity main = open(MainActivity.class);
        Intent login = nextStarted();
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        // Masks the intent's flags to these two, so any other flags it carries do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(main.isFinishing());
        assertTrue(signedIn.isFinishing());
    }
}
