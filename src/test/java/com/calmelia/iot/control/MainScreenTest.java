/*
 * Tests the main screen, where each bound heater is a page in the vp_panel ViewPager. pageView and
 * pageText find views inside a page's fragment, and awaitPageText polls them. The other test
 * classes reuse all three. The tests cover an account with no heater, the page count and pushed
 * status updates, and a retry after the cloud stops during loading. They also cover the notice
 * shown when another account has bound the heater.
 */
package com.calmelia.iot.control;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmelia.iot.Host;
import com.calmelia.iot.R;
import com.calmelia.iot.WithPeers;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.entity.jo.LoginJo;
import com.calmelia.iotsdk.persist.PersistClient;

import devicecloud.CloudApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The main screen: the account's heaters as pages, their pushed status, the add panel, and the
 * notice of a heater taken by another account.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends WithPeers {

    /** The view id on the heater page at position page. */
    static View pageView(Activity main, int page, int id) {
        // The tag is the one FragmentPagerAdapter gives its fragments: "android:switcher:" + pager
        // id + ":" + position, so page 0 ends in ":0".
        Fragment fragment = ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_panel + ":" + page);
        // Returns null while the page's fragment or its view does not exist yet, so callers should
        // poll rather than assume a view.
        return fragment != null && fragment.getView() != null ? fragment.getView().findViewById(id) : null;
    }

    static TextView pageText(Activity main, int page, int id) {
        return (TextView) pageView(main, page, id);
    }

    /**
     * Waits up to 15000 ms, treating a missing page view as not yet matching.
     */
    static boolean awaitPageText(final Activity main, final int page, final int id, final String text) throws InterruptedException {
        return Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                TextView view = pageText(main, page, id);
                return view != null && text.equals(view.getText().toString());
            }
        }, 15000);
    }

    @Test
    public void noHeaterShowsTheAddPanel() throws Exception {
        Activity main = Host.toMain("13800000031", "secret1");
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                // The loading view must be gone first, or the no-device panel may not have been
                // decided yet.
                return main.findViewById(R.id.rl_main_loading).getVisibility() == View.GONE;
            }
        }, 15000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_frag_no_device).getVisibility());
        assertTrue(Host.texts(main.findViewById(R.id.rl_frag_no_device)).contains("未绑定"));
        Host.tap(main.findViewById(R.id.btn_control));
        // With no heater, the power button opens the add-device dialog instead.
        assertTrue(Host.dialogTexts().contains("添加新设备"));
    }

    @Test
    public void heatersArePagesUpdatedByTheirPushedStatus() throws Exception {
        Activity main = Host.toMainWithHeaters("13800000032", "ACCF23000031", "ACCF23000032");
        // Two heaters give two dots in the pager indicator.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.ci_pager_indicator)).getChildCount());
        assertTrue(awaitPageText(main, 0, R.id.tv_dev_name, "热水器0031"));
        // A newly seeded heater reports 45.
        assertTrue(awaitPageText(main, 0, R.id.tv_hot_water_temp, "45"));

        CloudApiStandIn.Device heater = cloud.device("ACCF23000031");
        heater.state.temperature = 52;
        heater.state.waterPressure = 0.7f;
        cloud.publishStatus(heater);
        assertTrue(awaitPageText(main, 0, R.id.tv_hot_water_temp, "52"));
        // Pressure is shown with one decimal and "bar" appended, so 0.7f becomes "0.7bar".
        assertEquals("0.7bar", pageText(main, 0, R.id.tv_water_press).getText().toString());
    }

    @Test
    public void retryRepeatsEveryRequestThatFailed() throws Exception {
        cloud.seedDevice("ACCF23000035", "13800000035");
        Host.account("13800000035", "secret1");
        Host.logIn("13800000035", "secret1");
        // The main-screen intent is awaited before the cloud stops, so the login itself succeeds.
        Intent toMain = Host.waitForStartedActivity(15000);
        cloud.stop();
        // the heater list and the error notices both fail
        Activity main = Host.open(toMain);
        assertTrue(Host.awaitDialog("重试"));
        // Gives the failed requests time to finish before the cloud listens again.
        Host.pump(1000);
        cloud.listen();
        Host.tap(Host.dialog().getWindow().getDecorView(), "重试");
        assertTrue(awaitPageText(main, 0, R.id.tv_dev_name, "热水器0035"));
        // The error-notice request must be repeated too, not only the heater list.
        assertTrue(cloud.requests().contains("GET deviceerror"));
    }

    @Test
    public void heaterTakenByAnotherAccountIsNoticedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud.seedDevice("ACCF23000033", "13800000033");
        Host.account("13800000033", "secret1");
        // another account adds the heater as its own
        Host.account("13800000034", "secret1");
        // A second account logs in straight through HttpAgent, without the UI, and binds the first
        // account's heater.
        LoginJo other = new LoginJo();
        other.login_id = "13800000034";
        other.login_pwd = "secret1";
        Host.Got got = new Host.Got();
        HttpAgent.login(app, other, 0, got);
        Host.await(got);
        DevJo take = new DevJo();
        take.device_mac = "ACCF23000033";
        take.user_state = "0";
        got = new Host.Got();
        HttpAgent.bindDev(app, take, 0, got);
        assertTrue(Host.await(got).success);
        // Clears the second account's login so that the UI login below is the first account's own.
        PersistClient.clearLogout(app);

        Host.logIn("13800000033", "secret1");
        Host.next();
        // The notice names the heater and the account that took it.
        assertTrue(Host.awaitDialog("设备\"热水器0033\"已被用户\"13800000034\"占用，您已被解绑"));
        Host.tap(Host.dialog().getWindow().getDecorView(), "知道了");
        // Acknowledging the notice must lead the app to send this DELETE, so the test polls the
        // cloud's request log for it.
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return cloud.requests().contains("DELETE falsebind/1001");
            }
        }, 10000));
    }
}
