/*
 * Tests password reset from the login screen's link. The number field is tried empty, then with a
 * number the cloud does not know, then with a registered one. Once the code is sent, it is read
 * back with RegisterTest.smsCode and typed in. A mismatched new password is refused, and a
 * matching one is stored. The success dialog's button returns to LoginActivity.
 */
package com.calmelia.iot.account;

import android.app.Activity;

import com.calmelia.iot.Host;
import com.calmelia.iot.R;
import com.calmelia.iot.WithPeers;
import com.calmelia.iot.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Resetting a forgotten password with an SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest extends WithPeers {

    @Test
    public void resetThePasswordWithAnSmsCode() throws Exception {
        Host.account("13800000024", "secret1");
        Activity login = Host.launch();
        Host.tap(login.findViewById(R.id.tv_forgetp));
        Activity forget = Host.next();

        // Tapping with the field still empty is refused before anything is sent.
        Host.tap(forget.findViewById(R.id.btn_forgetgettestno));
        assertTrue(Host.awaitDialog("输入不能为空"));
        Host.type(forget, R.id.edt_forgetlockedtelephone, "13900000000");
        Host.tap(forget.findViewById(R.id.btn_forgetgettestno));
        // This number was never registered, so the cloud refuses to send a code for it.
        assertTrue(Host.awaitDialog("此手机号码尚未注册"));
        Host.type(forget, R.id.edt_forgetlockedtelephone, "13800000024");
        Host.tap(forget.findViewById(R.id.btn_forgetgettestno));
        // The captcha button becoming enabled is taken as the sign that the code was sent, and the
        // code is read only after it.
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return forget.findViewById(R.id.btn_forget_sendcaptcha).isEnabled();
            }
        }, 10000));

        Host.type(forget, R.id.edt_forget_captcha, RegisterTest.smsCode());
        Host.tap(forget.findViewById(R.id.btn_forget_sendcaptcha));
        // Checked straight away with no wait: the right code enables the confirm button at once.
        assertTrue(forget.findViewById(R.id.btn_forgetcertain).isEnabled());
        Host.type(forget, R.id.edt_forgetnewpassword, "secret9");
        Host.type(forget, R.id.edt_forgetconfirmpassword, "secret8");
        Host.tap(forget.findViewById(R.id.btn_forgetcertain));
        assertTrue(Host.awaitDialog("两次输入密码不一致"));
        Host.type(forget, R.id.edt_forgetconfirmpassword, "secret9");
        Host.tap(forget.findViewById(R.id.btn_forgetcertain));
        assertTrue(Host.awaitDialog("修改成功"));
        // Taps the dialog's button by its text, and that tap is what leads on to the login screen.
        Host.tap(Host.dialog().getWindow().getDecorView(), "完成");

        assertEquals(LoginActivity.class, Host.next().getClass());
        assertEquals("secret9", cloud.password("13800000024"));
    }
}
