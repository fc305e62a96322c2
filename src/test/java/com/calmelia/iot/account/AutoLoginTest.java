package com.calmelia.iot.account;

import android.app.Activity;

import com.calmelia.iot.Host;
import com.calmelia.iot.R;
import com.calmelia.iot.WithPeers;
import com.calmelia.iot.ui.activity.LoginActivity;
import com.calmelia.iot.ui.activity.MainActivity;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.entity.jo.LoginJo;
import com.calmelia.iotsdk.persist.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The next start logs in by itself when "remember" was ticked at the last login.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest extends WithPeers {

    @Test
    public void rememberedAccountLogsInAtTheNextStart() throws Exception {
        Host.account("13800000022", "secret1");
        Activity login = Host.launch();
        // Remember is ticked by default, so a plain login saves the account.
        assertTrue(((android.widget.CheckBox) login.findViewById(R.id.cb_rememberp)).isChecked());
        Host.type(login, R.id.edt_username, "13800000022");
        Host.type(login, R.id.edt_password, "secret1");
        Host.tap(login.findViewById(R.id.btn_login));
        Host.next();

        // The saved login takes the next start straight to the main screen.
        assertEquals(MainActivity.class, Host.launch().getClass());

        // the password was changed on another phone: the next start stops at the login screen
        LoginJo reset = new LoginJo();
        reset.login_id = "13800000022";
        reset.login_pwd = "secret2";
        Host.Got got = new Host.Got();
        HttpAgent.forgotPasswd(RuntimeEnvironment.getApplication(), reset, 0, got);
        Host.await(got);
        // The saved password is now refused, so the start falls back to the login screen.
        assertEquals(LoginActivity.class, Host.launch().getClass());

        // a saved account without its password stops there as well
        SPHelper.doDelete(RuntimeEnvironment.getApplication(), LoginJo.class);
        LoginJo idOnly = new LoginJo();
        idOnly.login_id = "13800000022";
        SPHelper.doSave(RuntimeEnvironment.getApplication(), idOnly);
        assertEquals(LoginActivity.class, Host.launch().getClass());
    }
}
