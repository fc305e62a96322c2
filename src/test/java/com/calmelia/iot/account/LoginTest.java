/*
 * Walks the login screen through three cases in a row. Empty fields bring up a prompt, a wrong
 * password brings up the SDK's password error, and the right password opens the main screen and
 * finishes the login screen.
 */
package com.calmelia.iot.account;

import android.app.Activity;

import com.calmelia.iot.Host;
import com.calmelia.iot.R;
import com.calmelia.iot.WithPeers;
import com.calmelia.iot.ui.activity.LoginActivity;
import com.calmelia.iot.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Logging in on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends WithPeers {

    @Test
    public void loginOpensTheMainScreenAndRefusesAWrongPassword() throws Exception {
        Host.account("13800000021", "secret1");
        Activity login = Host.launch();
        assertTrue(login instanceof LoginActivity);

        // Both fields are still empty here, so the app asks for the account before any request is
        // sent.
        Host.tap(login.findViewById(R.id.btn_login));
        assertTrue(Host.awaitDialog("请输入账号"));
        Host.type(login, R.id.edt_username, "13800000021");
        Host.type(login, R.id.edt_password, "wrong12");
        Host.tap(login.findViewById(R.id.btn_login));
        // The expected text comes from the SDK's own resources, so the check follows any change to
        // that message.
        assertTrue(Host.awaitDialog(login.getString(com.calmelia.iotsdk.R.string.login_err_pwd)));

        Host.type(login, R.id.edt_password, "secret1");
        Host.tap(login.findViewById(R.id.btn_login));
        assertEquals(MainActivity.class, Host.next().getClass());
        // The login screen must finish, so that back from the main screen does not return to it.
        assertTrue(login.isFinishing());
    }
}
