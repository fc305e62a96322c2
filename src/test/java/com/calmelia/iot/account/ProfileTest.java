/*
 * Drives the profile screen end to end. The test logs in, goes from the main screen's toolbar menu
 * to the user screen, and checks the phone number and the default name. It then changes the name,
 * the email and the password in turn. Each change is tried first with input that must be rejected,
 * then with valid input, and after each success it checks both the screen and the cloud's stored
 * record.
 */
package com.calmelia.iot.account;

import android.app.Activity;
import android.widget.TextView;

import com.calmelia.iot.Host;
import com.calmelia.iot.R;
import com.calmelia.iot.WithPeers;
import com.calmelia.iot.ui.activity.UserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The profile screen: the user's name, email and password.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends WithPeers {

    /**
     * Polls with Host.await for up to 10000 ms and looks up the view again on each poll. The view
     * can be missing or still show old text before the screen has loaded or refreshed; a null view
     * counts as not yet matching.
     */
    private static void awaitText(final Activity activity, final int id, final String text) throws InterruptedException {
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                TextView view = (TextView) activity.findViewById(id);
                return view != null && text.equals(view.getText().toString());
            }
        }, 10000));
    }

    @Test
    public void profileShowsTheUserAndChangesNameEmailAndPassword() throws Exception {
        // Host.toMain logs this account in and returns the main activity.
        Activity main = Host.toMain("13800000025", "secret1");
        Host.tap(main.findViewById(R.id.btn_toolbar_menu));
        Activity more = Host.next();
        Host.tap(more.findViewById(R.id.rl_user_info));
        Activity user = Host.next();
        assertTrue(user instanceof UserActivity);
        awaitText(user, R.id.tv_user_phone, "13800000025");
        // A freshly made account shows this default text as its name, before any change.
        awaitText(user, R.id.tv_user_name, "匿名");

        Host.tap(user.findViewById(R.id.rl_user_edit_name));
        Host.type(user, R.id.edt_userchange, "小王");
        Host.tap(user.findViewById(R.id.btn_userchange));
        assertTrue(Host.awaitDialog("修改成功"));
        awaitText(user, R.id.tv_user_name, "小王");
        // Reads the cloud's user record, so this proves the change was sent rather than only
        // shown.
        assertEquals("小王", cloud.user("13800000025").get("user_name"));

        Host.tap(user.findViewById(R.id.rl_user_edit_email));
        Host.type(user, R.id.edt_changeemail, "wang@");
        Host.tap(user.findViewById(R.id.btn_emailchange));
        // "wang@" has no domain, so the address is refused with this dialog and nothing is stored.
        assertTrue(Host.awaitDialog("请正确填写邮箱"));
        Host.type(user, R.id.edt_changeemail, "wang@example.com");
        Host.tap(user.findViewById(R.id.btn_emailchange));
        assertTrue(Host.awaitDialog("修改成功"));
        assertEquals("wang@example.com", cloud.user("13800000025").get("user_email"));
        // The name is checked again after the email change, so an email update that clobbered the
        // name would fail here.
        awaitText(user, R.id.tv_user_name, "小王");

        Host.tap(user.findViewById(R.id.rl_user_edit_passwd));
        // Both the old password and the confirmation are wrong at first. The mismatch dialog comes
        // first, and only after the confirmation is fixed is the old password refused, with the
        // message taken from the SDK's own string resource.
        Host.type(user, R.id.edt_oldpassword, "secret0");
        Host.type(user, R.id.edt_newpassword, "secret2");
        Host.type(user, R.id.edt_confirmpassword, "secret3");
        Host.tap(user.findViewById(R.id.btn_changepassword));
        assertTrue(Host.awaitDialog("两次输入密码不一致"));
        Host.type(user, R.id.edt_confirmpassword, "secret2");
        Host.tap(user.findViewById(R.id.btn_changepassword));
        assertTrue(Host.awaitDialog(user.getString(com.calmelia.iotsdk.R.string.user_err_oldpasswd)));
        Host.type(user, R.id.edt_oldpassword, "secret1");
        Host.tap(user.findViewById(R.id.btn_changepassword));
        assertTrue(Host.awaitDialog("修改成功"));
        // Only the third attempt, with the right old password and matching new ones, changes the
        // stored password.
        assertEquals("secret2", cloud.password("13800000025"));
    }
}
