/*
 * Checks that logging out from the profile screen ends the session completely. All open screens
 * finish, the saved login is removed from both stores, and the next launch stops at the login
 * screen rather than logging in by itself.
 */
package com.calmelia.iot.account;

import android.app.Activity;
import android.app.Application;

import com.calmelia.iot.Host;
import com.calmelia.iot.R;
import com.calmelia.iot.WithPeers;
import com.calmelia.iot.ui.activity.LoginActivity;
import com.calmelia.iotsdk.entity.jo.LoginJo;
import com.calmelia.iotsdk.persist.PersistClient;
import com.calmelia.iotsdk.persist.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Logging out from the profile screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends WithPeers {

    @Test
    public void logoutClearsTheAccountAndLeavesOnlyTheLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = Host.toMain("13800000027", "secret1");
        // The route is main screen, then the more screen through the menu, then the profile
        // through the user-info row. Each screen is kept so the test can later check that it
        // finished.
        Host.tap(main.findViewById(R.id.btn_toolbar_menu));
        Activity more = Host.next();
        Host.tap(more.findViewById(R.id.rl_user_info));
        Activity user = Host.next();
        Host.tap(user.findViewById(R.id.rl_user_logout));
        assertTrue(Host.awaitDialog("真的要注销吗？"));
        // This taps the confirm button in the confirmation dialog, which it finds by its visible
        // text.
        Host.tap(Host.dialog().getWindow().getDecorView(), "确认");

        // The login screen's start is only awaited here, not opened. The launch below builds a
        // fresh splash screen.
        assertEquals(LoginActivity.class.getName(), Host.waitForStartedActivity(5000).getComponent().getClassName());
        assertTrue(main.isFinishing() && more.isFinishing() && user.isFinishing());
        // The saved login must be gone from both stores, because an entry left in either could
        // still be used to log in on the next start.
        assertNull(PersistClient.read(app, LoginJo.class));
        assertNull(SPHelper.doRead(app, LoginJo.class));
        // the next start no longer logs in by itself
        assertEquals(LoginActivity.class, Host.launch().getClass());
    }
}
