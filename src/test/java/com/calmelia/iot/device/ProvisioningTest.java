/*
 * Robolectric tests of adding a heater. awaitPage reads the fragment in the content container and
 * waits until the one with the given tag is visible. provision fills the Wi-Fi form, passes the
 * hint page and waits for the progress page. Tests chain these against a module started through
 * Host.startModule, then check the cloud record and the edit page's name, city and lock. They also
 * check the success dialog, the timeout page and the mismatch page when a different heater answers
 * a reprovisioning. A separate test recreates each provisioning activity and checks that back
 * still finishes it.
 */
package com.calmelia.iot.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmelia.iot.Host;
import com.calmelia.iot.R;
import com.calmelia.iot.WithPeers;
import com.calmelia.iot.ui.activity.BindDeviceActivity;
import com.calmelia.iot.ui.activity.BindDeviceWithSnActivity;
import com.calmelia.iot.ui.activity.BindDeviceWithSnForceActivity;
import com.calmelia.iot.ui.activity.DevShareActivity;
import com.calmelia.iot.ui.activity.MainActivity;
import com.calmelia.iot.ui.activity.SmartLinkActivity;
import com.calmelia.iot.ui.fragment.CitySelectFragment;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.entity.po.ConfigPo;
import com.calmelia.iotsdk.entity.po.LocationPo;
import com.calmelia.iotsdk.persist.SPHelper;

import devicecloud.CloudApiStandIn;
import devicecloud.HeaterModuleStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Adding a heater: the first-time warning, provisioning its module, binding it to the account and
 * giving it a name, a city and a lock; the timeout; provisioning a known heater again.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest extends WithPeers {

    /** The page shown now in the provisioning flow, by its fragment tag. */
    static boolean awaitPage(final FragmentActivity screen, final String tag) throws InterruptedException {
        return Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                // Looks up by container id before comparing tags, so only the page now in the
                // container counts, not one kept in the back stack.
                android.support.v4.app.Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.fl_content);
                // isVisible also rules out a page that is added but hidden or not yet attached.
                return page != null && tag.equals(page.getTag()) && page.isVisible();
            }
        }, 60000);
    }

    @Test
    public void turnedScreensStillGoBackFromTheirFirstPage() {
        // Each of the four activities is created, started and resumed by setup, then recreated as
        // on a configuration change.
        for (Class<? extends Activity> cls : Arrays.asList(BindDeviceActivity.class, BindDeviceWithSnActivity.class,
                BindDeviceWithSnForceActivity.class, SmartLinkActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls,
                    new Intent(RuntimeEnvironment.getApplication(), cls)).setup();
            screen.recreate();
            screen.get().onBackPressed();
            // Back from the first page after recreation must finish the activity; the class name
            // labels a failure.
            assertTrue(cls.getSimpleName(), screen.get().isFinishing());
        }
    }

    /** Wi-Fi input, then the hint: the helpers start against the module. */
    static void provision(FragmentActivity screen) throws InterruptedException {
        // The SSID field is expected to be prefilled with home;
        // provisionedModuleIsBoundNamedPlacedAndLocked restores it to that before calling here.
        assertEquals("home", ((EditText) screen.findViewById(R.id.edt_wifi_ssid)).getText().toString());
        Host.type(screen, R.id.edt_wifi_passwd, "12345678");
        Host.tap(screen.findViewById(R.id.btn_wifi_confirm));
        assertTrue(awaitPage(screen, "WIFI_HINT"));
        Host.tap(screen.findViewById(R.id.btn_hint_confirm));
        // Reaching the progress page means provisioning has started against the module; callers
        // await the page that follows.
        assertTrue(awaitPage(screen, "WIFI_PROGRESS"));
    }

    @Test
    public void addingTheFirstTimeWarnsAndRemembersTheConfirmation() throws Exception {
        Activity main = Host.toMain("13800000091", "secret1");
        Host.tap(main.findViewById(R.id.btn_toolbar_add));
        Host.tap(Host.dialog().getWindow().getDecorView(), "添加新设备");
        // The warning shows only on the first add; confirming it stores the flag checked below.
        assertTrue(Host.awaitDialog("您一旦添加设备，原用户将自动被解绑"));
        Host.tap(Host.dialog().getWindow().getDecorView(), "确认");
        assertEquals(BindDeviceActivity.class.getName(), Host.waitForStartedActivity(5000).getComponent().getClassName());
        // The stored noticeAddDeviceFlag of "1" is what lets the second attempt skip the warning.
        assertEquals("1", SPHelper.doRead(main, ConfigPo.class).noticeAddDeviceFlag);

        // the second time the screen opens at once
        Host.tap(main.findViewById(R.id.btn_toolbar_add));
        Host.tap(Host.dialog().getWindow().getDecorView(), "添加新设备");
        // No warning dialog this time: the activity starts straight from the sheet.
        assertEquals(BindDeviceActivity.class.getName(), Host.waitForStartedActivity(5000).getComponent().getClassName());
    }

    @Test
    public void provisionedModuleIsBoundNamedPlacedAndLocked() throws Exception {
        Activity main = Host.toMain("13800000092", "secret1");
        // Started before the bind screen, so a module is there to be provisioned.
        HeaterModuleStandIn module = Host.startModule("ACCF23000092");
        BindDeviceActivity bind = Host.open(new Intent(main, BindDeviceActivity.class));

        // without Wi-Fi nothing starts
        Host.type(bind, R.id.edt_wifi_ssid, "");
        // With an empty SSID, confirm only shows a toast. The SSID is then restored, so
        // provision's check on it passes.
        Host.tap(bind.findViewById(R.id.btn_wifi_confirm));
        assertEquals("请先将手机连接到WiFi", ShadowToast.getTextOfLatestToast());
        Host.type(bind, R.id.edt_wifi_ssid, "home");

        provision(bind);
        assertTrue(awaitPage(bind, "EDIT_DEV"));
        // The module got the SSID that was entered, and the cloud bound the heater to the login
        // id.
        assertEquals("home", module.ssid());
        CloudApiStandIn.Device heater = cloud.device("ACCF23000092");
        assertEquals("13800000092", heater.owner);

        Host.type(bind, R.id.tv_dev_name, "二楼热水器");
        Host.tap(bind.findViewById(R.id.btn_show_citychoose));
        // The picker is looked up by its tag, so a non-null result shows the city button opened
        // it.
        CitySelectFragment cities = (CitySelectFragment) bind.getSupportFragmentManager().findFragmentByTag(CitySelectFragment.TAG_FRAG);
        assertNotNull(cities);
        Host.type(bind, R.id.edt_city_search, "杭");
        Host.tap(bind.findViewById(R.id.btn_city_search));
        ListView list = (ListView) bind.findViewById(R.id.lv_city_choose);
        // The one-character search leaves a single match, picked as item 0.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Host.pump(300);
        assertEquals("杭州市", ((TextView) bind.findViewById(R.id.tv_dev_address)).getText().toString());
        // or where the phone is, though its location came without a province
        LocationPo located = new LocationPo();
        located.city = "杭州市";
        SPHelper.doSave(bind, located);
        // Item 1 is the phone's location entry, which must still be offered though province is
        // unset.
        Host.tap(bind.findViewById(R.id.btn_show_citychoose));
        ((ListView) bind.findViewById(R.id.lv_city_choose)).performItemClick(null, 1, 1);
        Host.pump(300);
        // The name typed before both picker visits is still in place.
        assertEquals("二楼热水器", ((TextView) bind.findViewById(R.id.tv_dev_name)).getText().toString());
        Host.tap(bind.findViewById(R.id.btn_dev_lock));
        assertEquals("已锁定", ((TextView) bind.findViewById(R.id.tv_dev_lock)).getText().toString());
        // Locking on the edit page reaches the cloud at once, before the final confirm, as "0".
        assertEquals("0", heater.info.get("device_lock"));

        Host.tap(bind.findViewById(R.id.btn_dev_try));
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                // The success text counts the heaters added; the account started with none, so it
                // reads 1.
                return Host.dialogTexts().contains("恭喜你已成功添加第1台设备");
            }
        }, 10000));
        // The dialog also repeats the chosen name, city and lock state.
        assertTrue(Host.dialogTexts().containsAll(java.util.Arrays.asList("二楼热水器", "杭州市", "已锁定")));
        assertEquals("二楼热水器", heater.info.get("device_name"));
        assertEquals("杭州市", heater.info.get("city"));

        Dialog done = Host.dialog();
        // The three dialog buttons are tapped in turn. Share opens the share screen with the
        // heater id, try opens the main screen, and add closes the dialog and goes back to Wi-Fi
        // input.
        Host.tap(done.findViewById(R.id.btn_share));
        Intent share = Host.waitForStartedActivity(5000);
        assertEquals(DevShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(heater.id, share.getStringExtra("extra.dev.id"));
        Host.tap(done.findViewById(R.id.btn_try));
        assertEquals(MainActivity.class.getName(), Host.waitForStartedActivity(5000).getComponent().getClassName());
        Host.tap(done.findViewById(R.id.btn_add));
        assertFalse(done.isShowing());
        assertTrue(awaitPage(bind, "WIFI_INPUT"));
    }

    @Test
    public void moduleThatNeverAnswersEndsOnTheTimeoutPage() throws Exception {
        Activity main = Host.toMain("13800000093", "secret1");
        // The module is set silent so provisioning can only end by timing out.
        Host.startModule("ACCF23000093").setSilent(true);
        BindDeviceActivity bind = Host.open(new Intent(main, BindDeviceActivity.class));
        provision(bind);
        // Waits long enough for the timeout to have passed before the error page is awaited.
        Host.waitSeconds(51);
        assertTrue(awaitPage(bind, "WIFI_ERROR"));
        assertEquals("配网超时，请重试", ((TextView) bind.findViewById(R.id.tv_err_msg)).getText().toString());
        // After the timeout the SDK status is back to NORMAL, so a retry can start cleanly.
        assertEquals(SkySDK.DetailStatus.NORMAL, SkySDK.getSDKDetailStatus());
        Host.tap(bind.findViewById(R.id.btn_err_retry));
        assertTrue(awaitPage(bind, "WIFI_INPUT"));
    }

    @Test
    public void reprovisioningAcceptsOnlyTheHeaterItWasOpenedFor() throws Exception {
        Activity main = Host.toMainWithHeaters("13800000094", "ACCF23000094");
        // The module that answers has an id different from the heater passed as EXTRA_TARGET_MAC.
        Host.startModule("ACCF23000095");
        SmartLinkActivity relink = Host.open(new Intent(main, SmartLinkActivity.class)
                .putExtra(SmartLinkActivity.EXTRA_TARGET_MAC, "ACCF23000094"));
        provision(relink);
        // The mismatch ends on the error page with its own message instead of binding the other
        // module.
        assertTrue(awaitPage(relink, "WIFI_ERROR"));
        assertEquals("配网设备不匹配，请重试", ((TextView) relink.findViewById(R.id.tv_err_msg)).getText().toString());
        Host.tap(relink.findViewById(R.id.btn_err_cancel));
        // Cancel on the error page finishes the screen.
        assertTrue(relink.isFinishing());
    }
}
