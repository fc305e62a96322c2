/*
 * Opens the menu screen from a logged-in main screen and checks where each row leads. It also
 * covers the app-share dialog, the heater settings (clock, reset, calibration), the help pages,
 * feedback and notice preferences. Rows are checked by the Intent they start, and Host.open runs
 * only those screens whose views need checking. The heater tests seed devices in the cloud and
 * read its state back afterwards. The last test opens MoreActivity directly; its help and settings
 * rows lead to other screens than the menu opened from the main toolbar.
 */
package com.calmelia.iot.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calmelia.iot.Host;
import com.calmelia.iot.R;
import com.calmelia.iot.WithPeers;
import com.calmelia.iot.consts.AppConsts;
import com.calmelia.iot.ui.activity.AboutActivity;
import com.calmelia.iot.ui.activity.FeedbackActivity;
import com.calmelia.iot.ui.activity.KeFengHelpActivity;
import com.calmelia.iot.ui.activity.KeFengNotificationActivity;
import com.calmelia.iot.ui.activity.KeFengSettingsActivity;
import com.calmelia.iot.ui.activity.ManageDevicesActivity;
import com.calmelia.iot.ui.activity.MoreActivity;
import com.calmelia.iot.ui.activity.QRCodeCaptureActivity;
import com.calmelia.iot.ui.activity.SettingManageActivity;
import com.calmelia.iot.ui.activity.UserActivity;
import com.calmelia.iot.ui.activity.WebViewActivity;

import devicecloud.CloudApiStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The screens behind the main screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest extends WithPeers {

    /**
     * Logs in with the given heaters bound, taps the toolbar menu and returns the activity that
     * tap started.
     */
    private static Activity more(String loginId, String... heaters) throws Exception {
        Activity main = Host.toMainWithHeaters(loginId, heaters);
        Host.tap(main.findViewById(R.id.btn_toolbar_menu));
        return Host.next();
    }

    /** Taps the row and checks the screen it starts. */
    private static Intent opens(Activity screen, int row, Class<?> next) throws InterruptedException {
        Host.tap(screen.findViewById(row));
        // Waits up to 5 s; the returned Intent can be handed to Host.open to run that screen.
        Intent intent = Host.waitForStartedActivity(5000);
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Assumes the view is a TextView and returns its current text.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void moreShowsTheUserAndEachRowOpensItsScreen() throws Exception {
        // The account is created first so that the user record exists before its name is set.
        Host.account("13800000141", "secret1");
        cloud.user("13800000141").put("user_name", "王工");
        Activity more = more("13800000141");
        // The name is filled in from the cloud's user record asynchronously, so the label is
        // polled for up to 10 s.
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return "王工".equals(text(more, R.id.tv_user_name));
            }
        }, 10000));
        // Each of these rows is checked only by the Intent it starts; those screens are not run.
        opens(more, R.id.rl_user_info, UserActivity.class);
        opens(more, R.id.rl_dev_man, ManageDevicesActivity.class);
        opens(more, R.id.rl_dev_scan, QRCodeCaptureActivity.class);
        opens(more, R.id.rl_settings, KeFengSettingsActivity.class);
        opens(more, R.id.rl_help, KeFengHelpActivity.class);
        opens(more, R.id.rl_feedback, FeedbackActivity.class);

        // Only the about and notification screens are run, to check the version label and that
        // both notice rows are visible.
        Activity about = Host.open(opens(more, R.id.rl_about, AboutActivity.class));
        assertEquals("1.1.5", text(about, R.id.tv_about_appver));
        Activity notices = Host.open(opens(more, R.id.rl_notification, KeFengNotificationActivity.class));
        assertEquals(View.VISIBLE, notices.findViewById(R.id.rl_update_app).getVisibility());
        assertEquals(View.VISIBLE, notices.findViewById(R.id.rl_promotions).getVisibility());

        // The shop row starts a VIEW Intent for the shop URL, not one of the app's activities.
        Host.tap(more.findViewById(R.id.rl_shop));
        Intent shop = Host.waitForStartedActivity(5000);
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(AppConsts.URL_SHOP_BUY, shop.getDataString());
    }

    @Test
    public void shareTheAppShowsItsTitleTextAndLink() throws Exception {
        Activity more = more("13800000142");
        // Both the dialog's title and its message are read back; the message must carry the share
        // text and the download URL.
        Host.tap(more.findViewById(R.id.btn_toolbar_share));
        assertTrue(Host.dialogTexts().contains("科丰智能"));
        String message = ((TextView) Host.dialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.contains("我在用科丰智能控制家里的热水器，快来下载吧！"));
        assertTrue(message.contains(AppConsts.URL_DOWNLOAD_APK));
    }

    @Test
    public void settingsShowTheHeaterClockAndResetAndCalibrateIt() throws Exception {
        cloud.seedDevice("ACCF23000143", "13800000143");
        CloudApiStandIn.Device heater = cloud.device("ACCF23000143");
        // Sets the heater's clock two hours off (2 × 3600 × 1000 = 7,200,000 ms), so the
        // calibration below has something to correct.
        heater.clockOffset = 2 * 3600 * 1000L;
        // Power is off, so a successful reset shows up as power on.
        heater.state.power = false;
        final Activity settings = Host.open(opens(more("13800000143", "ACCF23000143"), R.id.rl_settings, KeFengSettingsActivity.class));
        // The clock label must settle to hours, then exactly two digits each for minutes and
        // seconds.
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return text(settings, R.id.tv_time_correct).matches("\\d+:\\d\\d:\\d\\d");
            }
        }, 10000));

        // a reset the cloud cannot pass on: the next status is no confirmation
        heater.online = false;
        // The heater is offline, so the reset command fails and the screen shows the failure
        // toast.
        Host.tap(settings.findViewById(R.id.rl_reset));
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return "指令发送失败，请重试".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));
        // Back online, the heater publishes a status nobody asked for; the screen must not take it
        // as the reset's confirmation, so no success dialog may show within 3 s.
        heater.online = true;
        cloud.publishStatus(heater);
        assertFalse(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return Host.dialogTexts().contains("复位成功");
            }
        }, 3000));

        // A second reset, now online, gets its confirmation and leaves the heater powered on.
        Host.tap(settings.findViewById(R.id.rl_reset));
        assertTrue(Host.awaitDialog("复位成功"));
        assertTrue(heater.state.isPower());

        // Calibration must bring the heater's clock offset to within 5 s of zero.
        Host.tap(settings.findViewById(R.id.rl_time_correct));
        assertTrue(Host.awaitDialog("校准成功"));
        assertTrue(Math.abs(heater.clockOffset) < 5000);
    }

    @Test
    public void settingsAskWhichOfSeveralHeaters() throws Exception {
        cloud.seedDevice("ACCF23000144", "13800000144");
        cloud.seedDevice("ACCF23000145", "13800000144");
        cloud.device("ACCF23000144").state.power = false;
        cloud.device("ACCF23000145").state.power = false;
        cloud.device("ACCF23000144").info.put("device_name", "");
        final Activity settings = Host.open(opens(more("13800000144", "ACCF23000144", "ACCF23000145"), R.id.rl_settings, KeFengSettingsActivity.class));
        // With two heaters bound, the clock label still shows its placeholder after a one-second
        // pump.
        Host.pump(1000);
        assertEquals("--:--", text(settings, R.id.tv_time_correct));

        // Reset first asks which heater; this chooser is the support-library AlertDialog, unlike
        // the framework one on the notice screen.
        Host.tap(settings.findViewById(R.id.rl_reset));
        android.support.v7.app.AlertDialog chooser = (android.support.v7.app.AlertDialog) Host.dialog();
        assertTrue(Host.dialogTexts().containsAll(java.util.Arrays.asList("请选择要重置的设备", "热水器0145")));
        // Position 1 is the second heater, so only ACCF23000145 is reset and powered on, while the
        // first stays off.
        chooser.getListView().performItemClick(null, 1, 1);
        assertTrue(Host.awaitDialog("复位成功"));
        assertTrue(cloud.device("ACCF23000145").state.isPower());
        assertTrue(!cloud.device("ACCF23000144").state.isPower());
    }

    @Test
    public void helpRowsOpenTheirPages() throws Exception {
        Activity help = Host.open(opens(more("13800000146"), R.id.rl_help, KeFengHelpActivity.class));
        // The manual row passes its title and URL to WebViewActivity as the extras title and mUrl.
        Intent page = opens(help, R.id.rl_product_manual, WebViewActivity.class);
        assertEquals("产品说明书", page.getStringExtra("title"));
        assertEquals(AppConsts.URL_HELP_PRODUCT, page.getStringExtra("mUrl"));
        // Fetches that URL for real, expecting HTTP 200 and a body that mentions the product help
        // path, so the URL must point at a server this run reaches.
        HttpURLConnection served = (HttpURLConnection) new URL(page.getStringExtra("mUrl")).openConnection();
        assertEquals(200, served.getResponseCode());
        assertTrue(new Scanner(served.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("/help/product.html"));
        assertEquals(AppConsts.URL_HELP_TROUBLE, opens(help, R.id.rl_trouble_manual, WebViewActivity.class).getStringExtra("mUrl"));
        assertEquals(AppConsts.URL_HELP_MAINTAIN, opens(help, R.id.rl_maintenance, WebViewActivity.class).getStringExtra("mUrl"));
        // The safety page is actually run, to check that its title text is shown.
        Activity safety = Host.open(opens(help, R.id.rl_safety_precautions, WebViewActivity.class));
        assertTrue(Host.texts(safety.getWindow().getDecorView()).contains("安全注意事项"));
    }

    @Test
    public void feedbackNeedsTitleAndContentAndReachesTheCloud() throws Exception {
        final Activity feedback = Host.open(opens(more("13800000147"), R.id.rl_feedback, FeedbackActivity.class));
        // Submitting empty, then with a title only, gets one refusal per missing field, checked in
        // this order: title first.
        Host.tap(feedback.findViewById(R.id.btn_commit));
        assertTrue(Host.awaitDialog("反馈标题不能为空"));
        Host.type(feedback, R.id.edt_feedback_title, "热水不够热");
        Host.tap(feedback.findViewById(R.id.btn_commit));
        assertTrue(Host.awaitDialog("反馈内容不能为空"));
        Host.type(feedback, R.id.edt_feedback_content, "冬天出水只有三十多度");
        Host.tap(feedback.findViewById(R.id.btn_commit));
        assertTrue(Host.awaitDialog("提交成功"));
        // The first stored feedback must hold both texts, whatever keys they are stored under.
        Map<String, String> sent = cloud.feedback().get(0);
        assertTrue(sent.containsValue("热水不够热") && sent.containsValue("冬天出水只有三十多度"));
        // The screen closes itself some time after the success dialog; two seconds are waited
        // before checking.
        Host.waitSeconds(2);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void noticeSettingsAreSavedOnBackAndMoreOpensThem() throws Exception {
        Host.toMain("13800000148", "secret1");
        // Opened directly rather than from the main toolbar; here the help row opens a web page
        // and the settings row opens SettingManageActivity.
        MoreActivity more = Host.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MoreActivity.class));
        Intent help = opens(more, R.id.rl_help, WebViewActivity.class);
        assertEquals(AppConsts.URL_HELP, help.getStringExtra("mUrl"));
        SettingManageActivity notices = Host.open(opens(more, R.id.rl_settings, SettingManageActivity.class));
        // The PM value row stays hidden until the PM alarm toggle is switched on.
        assertEquals(View.GONE, notices.findViewById(R.id.rl_pm_value).getVisibility());

        Host.tap(notices.findViewById(R.id.tb_filter));
        Host.tap(notices.findViewById(R.id.tb_pm_alarm));
        assertEquals(View.VISIBLE, notices.findViewById(R.id.rl_pm_value).getVisibility());
        // Position 2 in the value list is the entry whose label is 50.
        Host.tap(notices.findViewById(R.id.tv_pm_value));
        ((AlertDialog) Host.dialog()).getListView().performItemClick(null, 2, 2);
        assertEquals("50", text(notices, R.id.tv_pm_value));
        // Preferences are sent only when back is pressed; the pump lets that request reach the
        // cloud before user_prefer is read.
        notices.onBackPressed();
        Host.pump(1000);
        JSONObject prefer = new JSONObject(cloud.user("13800000148").get("user_prefer"));
        // Each toggle that was switched on is stored as the string 1.
        assertEquals("1", prefer.getString("notice_filter"));
        assertEquals("1", prefer.getString("notice_pm"));
        assertEquals("50", prefer.getString("notice_pm_value"));
    }
}
