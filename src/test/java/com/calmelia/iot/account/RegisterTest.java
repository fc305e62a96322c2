/*
 * Runs registration from the login screen's link through its three steps: phone number, SMS code,
 * then password. The SMS code is read back from Robolectric's captured log under the SMSSDK tag.
 * The test exercises the resend countdown and its limit, a wrong code, and a password mismatch. It
 * ends by checking that registration starts BindDeviceActivity and that the cloud holds the new
 * password. ResetPasswordTest reuses smsCode.
 */
package com.calmelia.iot.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calmelia.iot.Host;
import com.calmelia.iot.R;
import com.calmelia.iot.WithPeers;
import com.calmelia.iot.ui.activity.BindDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Making an account: phone, SMS code, password, then on to adding a device.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends WithPeers {

    /** The code the SMS stand-in sent, read from its log as the user would. */
    static String smsCode() {
        // Takes the most recent SMSSDK log entry. With no entry logged yet, logs.get(-1) throws
        // IndexOutOfBoundsException, so callers must first wait for a send.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String msg = logs.get(logs.size() - 1).msg;
        // The message is assumed to end in a four-character code. For a message ending "...1234",
        // this returns "1234".
        return msg.substring(msg.length() - 4);
    }

    @Test
    public void registerWithSmsCodeThenAddADevice() throws Exception {
        Activity login = Host.launch();
        Host.tap(login.findViewById(R.id.tv_quickup));
        Activity register = Host.next();

        // Seven digits is too short a number, so the send is refused with a dialog before any SMS
        // is logged.
        Host.type(register, R.id.edt_registermobileno, "1380000");
        Host.tap(register.findViewById(R.id.btn_registersendno));
        assertTrue(Host.awaitDialog("请正确填写手机号码"));
        Host.type(register, R.id.edt_registermobileno, "13800000023");
        Host.tap(register.findViewById(R.id.btn_registersendno));
        // The SMSSDK log entry appearing is the signal that a code was sent.
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return !ShadowLog.getLogsForTag("SMSSDK").isEmpty();
            }
        }, 10000));
        // Lets the UI run its switch to step two before its visibility is asserted.
        Host.pump(300);
        assertEquals(View.VISIBLE, register.findViewById(R.id.steptwo).getVisibility());

        // the code can be asked for again only after the countdown, and five times at most
        View reget = register.findViewById(R.id.btn_registerconfirmreget);
        assertEquals(View.GONE, reget.getVisibility());
        // Five resends are allowed. Each one waits 61 s for the countdown to pass, and only then
        // is the reget button visible again.
        for (int i = 0; i < 5; i++) {
            Host.waitSeconds(61);
            assertEquals(View.VISIBLE, reget.getVisibility());
            Host.tap(reget);
            assertTrue(Host.awaitDialog("已重新发送"));
        }
        // The sixth request after the countdown is refused with the too-many message.
        Host.waitSeconds(61);
        Host.tap(reget);
        assertTrue(Host.awaitDialog(register.getString(R.string.reg_err_sms_toomany)));

        // Chooses a code certain to be wrong: "1111" if the real code is "0000", otherwise "0000".
        Host.type(register, R.id.edt_registerconfirmtest, "0000".equals(smsCode()) ? "1111" : "0000");
        Host.tap(register.findViewById(R.id.btn_registerconfirmcomplete));
        assertTrue(Host.awaitDialog("验证码错误"));
        Host.type(register, R.id.edt_registerconfirmtest, smsCode());
        Host.tap(register.findViewById(R.id.btn_registerconfirmcomplete));
        assertEquals(View.VISIBLE, register.findViewById(R.id.stepthree).getVisibility());

        Host.type(register, R.id.edt_registersetpasswordtest, "secret1");
        Host.type(register, R.id.edt_registerconfirmpassword, "secret2");
        Host.tap(register.findViewById(R.id.btn_registersetpasswordcomplete));
        assertTrue(Host.awaitDialog("两次输入密码不一致"));
        Host.type(register, R.id.edt_registerconfirmpassword, "secret1");
        Host.tap(register.findViewById(R.id.btn_registersetpasswordcomplete));
        assertTrue(Host.awaitDialog(register.getString(R.string.reg_success)));

        // A successful registration leads on to BindDeviceActivity. The scancode_from extra must
        // be 3, and -1 is the default that shows it was missing.
        Intent next = Host.waitForStartedActivity(10000);
        assertEquals(BindDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("scancode_from", -1));
        assertEquals("secret1", cloud.password("13800000023"));
    }
}
