/*
 * Robolectric tests of the device management list reached from the More page. The manage helper
 * seeds owned heaters, and optionally one shared by another owner. It walks from the main screen
 * through More to management and waits for one row per heater. Each test then opens a row's action
 * sheet with openRow, picks an entry with action and confirms dialogs with confirm. It checks both
 * the screen and the cloud's device record: owner, shared set and info map. One test leaves each
 * subpage before its reply arrives and checks the management screen survives.
 */
package com.calmelia.iot.device;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calmelia.iot.Host;
import com.calmelia.iot.R;
import com.calmelia.iot.WithPeers;
import com.calmelia.iot.ui.activity.ManageDevicesActivity;
import com.calmelia.iotsdk.entity.po.LocationPo;
import com.calmelia.iotsdk.persist.SPHelper;

import devicecloud.CloudApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Device management: the list with each row's actions for the owner and for a shared user,
 * editing, locking, unbinding and the share users.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageDevicesTest extends WithPeers {

    /** The account owns its heaters, gets heater shared from another account, and opens management from More. */
    private ManageDevicesActivity manage(String loginId, String shared, String... owned) throws Exception {
        // The shared heater is seeded under a different owner id, and the login id is added to its
        // shared set, so it lists as someone else's heater.
        if (shared != null) {
            cloud.seedDevice(shared, "13900000000");
            cloud.device(shared).shared.add(loginId);
        }
        // Only the owned ids are passed here; the shared heater reaches the list through the
        // cloud's shared set alone.
        Activity main = Host.toMainWithHeaters(loginId, owned);
        Host.tap(main.findViewById(R.id.btn_toolbar_menu));
        Activity more = Host.next();
        Host.tap(more.findViewById(R.id.rl_dev_man));
        final ManageDevicesActivity manage = Host.next();
        // Expected rows: one owned plus one shared gives 2; with shared null it is owned.length.
        final int rows = owned.length + (shared != null ? 1 : 0);
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                // Counts adapter items rather than child views, so rows not yet laid out still
                // count.
                return list(manage).getAdapter().getCount() == rows;
            }
        }, 10000));
        return manage;
    }

    private static ListView list(FragmentActivity manage) {
        return (ListView) manage.findViewById(R.id.lv_dev_manage);
    }

    /** Taps the name of the row showing name: its action sheet opens. */
    private static void openRow(FragmentActivity manage, String name) throws InterruptedException {
        // Pumps briefly first, so the list has rows to match by text before the tap.
        Host.pump(100);
        Host.tap(list(manage), name);
    }

    private static void action(String item) throws InterruptedException {
        // Looks for the item text in the dialog Host.dialog returns, so an action sheet or confirm
        // dialog must be showing.
        Host.tap(Host.dialog().getWindow().getDecorView(), item);
    }

    private static void confirm(String title) throws InterruptedException {
        // Fails the test if no dialog with that title appears, before tapping its confirm entry.
        assertTrue(Host.awaitDialog(title));
        action("确认");
    }

    /** Waits until the screen shows text. */
    private static boolean awaitShown(final Activity screen, final String text) throws InterruptedException {
        return Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                // Gathers every text under the activity's decor view, so text from any fragment
                // shown there counts, not just the list.
                return Host.texts(screen.getWindow().getDecorView()).contains(text);
            }
        }, 10000);
    }

    /**
     * Scans only attached child views, which in a ListView are the rows on screen; a row not laid
     * out ends in the AssertionError.
     */
    private static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    @Test
    public void ownerAndSharedUserGetTheirOwnActions() throws Exception {
        // One owned and one shared heater; the expected row names end with the last four digits of
        // each id.
        ManageDevicesActivity manage = manage("13800000121", "ACCF23000122", "ACCF23000121");
        assertTrue(Host.texts(list(manage)).containsAll(Arrays.asList("热水器0121", "热水器0122", "未锁定")));

        openRow(manage, "热水器0121");
        // The owner's sheet must hold all six actions. The shared user's sheet below has only
        // unbind and network configuration, and no edit entry.
        assertTrue(Host.dialogTexts().containsAll(Arrays.asList("设备编辑", "共享管理", "共享设备", "设备锁定", "设备解绑", "网络配置")));
        action("取消");
        openRow(manage, "热水器0122");
        assertTrue(Host.dialogTexts().containsAll(Arrays.asList("设备解绑", "网络配置")));
        assertFalse(Host.dialogTexts().contains("设备编辑"));
        action("网络配置");
        // Network configuration starts an activity whose TARGET_MAC extra must be the shared
        // heater's id, tying reprovisioning to that heater.
        Intent relink = Host.waitForStartedActivity(5000);
        assertEquals("ACCF23000122", relink.getStringExtra("TARGET_MAC"));
    }

    @Test
    public void renameAndRelocateAreSaved() throws Exception {
        final ManageDevicesActivity manage = manage("13800000123", null, "ACCF23000123");
        openRow(manage, "热水器0123");
        action("设备编辑");
        assertEquals("设备编辑", ((TextView) manage.findViewById(R.id.tv_toolbar_title)).getText().toString());
        Host.type(manage, R.id.tv_dev_name, "主卫热水器");
        // the phone is located in a city the picker does not list: it is taken as it is
        LocationPo located = new LocationPo();
        located.province = "河北省";
        located.city = "雄安新区";
        // Saved after the edit page is open, so the picker's location entry must come from a read
        // made after this point.
        SPHelper.doSave(manage, located);
        // Item 1 of the picker is the phone's location entry: the located city becomes the address
        // though the picker does not list it.
        Host.tap(manage.findViewById(R.id.btn_show_citychoose));
        ((ListView) manage.findViewById(R.id.lv_city_choose)).performItemClick(null, 1, 1);
        Host.pump(300);
        assertEquals("雄安新区", ((TextView) manage.findViewById(R.id.tv_dev_address)).getText().toString());
        Host.tap(manage.findViewById(R.id.btn_show_citychoose));
        // A one-character search narrows the list. The pause and resume below must keep that
        // result, so exactly one item is expected afterwards.
        Host.type(manage, R.id.edt_city_search, "上");
        Host.tap(manage.findViewById(R.id.btn_city_search));
        // the search result is still there when the screen comes back
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(manage);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(manage);
        Host.pump(300);
        assertEquals(1, ((ListView) manage.findViewById(R.id.lv_city_choose)).getAdapter().getCount());
        ((ListView) manage.findViewById(R.id.lv_city_choose)).performItemClick(null, 0, 0);
        Host.pump(300);
        assertEquals("上海市", ((TextView) manage.findViewById(R.id.tv_dev_address)).getText().toString());
        Host.tap(manage.findViewById(R.id.btn_dev_try));
        // A success dialog comes first, then the screen returns to the list with the new name and
        // the list title.
        assertTrue(Host.awaitDialog("修改设备成功"));
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                // The list view may be absent while the edit page is still in place, so it is
                // null-checked before its texts are read.
                return list(manage) != null && Host.texts(list(manage)).contains("主卫热水器");
            }
        }, 10000));
        assertEquals("设备管理", ((TextView) manage.findViewById(R.id.tv_toolbar_title)).getText().toString());
        CloudApiStandIn.Device heater = cloud.device("ACCF23000123");
        // The cloud's info map holds the saved name under device_name and the city under city.
        assertEquals("主卫热水器", heater.info.get("device_name"));
        assertEquals("上海市", heater.info.get("city"));
    }

    @Test
    public void lockedHeaterCannotBeUnboundUntilUnlocked() throws Exception {
        final ManageDevicesActivity manage = manage("13800000124", null, "ACCF23000124");
        CloudApiStandIn.Device heater = cloud.device("ACCF23000124");
        openRow(manage, "热水器0124");
        action("设备锁定");
        confirm("锁定设备？");
        assertTrue(Host.awaitDialog("加锁成功"));
        // The cloud's lock flag is the string "0" when locked and "1" when unlocked, as the unlock
        // step below checks.
        assertEquals("0", heater.info.get("device_lock"));
        assertTrue(Host.texts(list(manage)).contains("锁定"));

        openRow(manage, "热水器0124");
        action("设备解绑");
        // Unbinding a locked heater is refused with a dialog, and the cloud keeps the owner id.
        assertTrue(Host.awaitDialog("请先解锁设备，再进行解绑"));
        assertEquals("13800000124", heater.owner);

        // The refusal dialog is dismissed by hand, so the next openRow acts on the list and not on
        // a dialog.
        Host.dialog().dismiss();
        openRow(manage, "热水器0124");
        action("设备解锁");
        confirm("解锁设备？");
        assertTrue(Host.awaitDialog("解锁成功"));
        assertEquals("1", heater.info.get("device_lock"));
    }

    @Test
    public void leavingSharesOrEditBeforeTheReplyKeepsTheScreen() throws Exception {
        // Registers the share user's account before it is added to the heater's shared set.
        Host.account("13800000133", "secret1");
        final ManageDevicesActivity manage = manage("13800000132", null, "ACCF23000132");
        final CloudApiStandIn.Device heater = cloud.device("ACCF23000132");
        heater.shared.add("13800000133");
        FragmentManager fm = manage.getSupportFragmentManager();
        // the share list is asked for, and the user goes back before it comes
        openRow(manage, "热水器0132");
        // The click and the back press run with no wait between them, so the share list reply can
        // only arrive after the page is gone.
        Host.find(Host.dialog().getWindow().getDecorView(), "共享管理").performClick();
        // executePendingTransactions applies the fragment change now, so the back press acts on
        // the share page.
        fm.executePendingTransactions();
        manage.onBackPressed();
        fm.executePendingTransactions();
        // Leaves time for the late reply to arrive, which must not disturb the management screen.
        Host.pump(1000);
        // a share user is removed, and the user goes back before the answer
        openRow(manage, "热水器0132");
        action("共享管理");
        assertTrue(awaitShown(manage, "有1人绑定"));
        Host.tap(manage.findViewById(R.id.btn_unbind));
        Host.find(Host.dialog().getWindow().getDecorView(), "确认").performClick();
        manage.onBackPressed();
        fm.executePendingTransactions();
        // The removal still reaches the cloud, though its answer comes after the page is left.
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return heater.shared.isEmpty();
            }
        }, 10000));
        Host.pump(1000);
        // the edit page locks the heater, and the user goes back before the answer
        openRow(manage, "热水器0132");
        action("设备编辑");
        // The lock is sent from the edit page and the page is left before the answer; the cloud
        // must still end up with "0".
        manage.findViewById(R.id.btn_dev_lock).performClick();
        manage.onBackPressed();
        fm.executePendingTransactions();
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return "0".equals(heater.info.get("device_lock"));
            }
        }, 10000));
        Host.pump(1000);
        // After all three early exits the screen is back on the management list.
        assertEquals("设备管理", ((TextView) manage.findViewById(R.id.tv_toolbar_title)).getText().toString());
    }

    @Test
    public void sharedUserCannotControlALockedHeater() throws Exception {
        cloud.seedDevice("ACCF23000125", "13900000000");
        CloudApiStandIn.Device heater = cloud.device("ACCF23000125");
        heater.shared.add("13800000125");
        // The owner has locked the heater with "0" before the shared user signs in.
        heater.info.put("device_lock", "0");
        Activity main = Host.toMainWithHeaters("13800000125", "ACCF23000125");
        Host.tap(main.findViewById(R.id.btn_control));
        assertTrue(Host.awaitDialog("设备已被主人锁定，您无法控制该设备"));
        // The heater stays on: the refused tap leaves the cloud state unchanged.
        assertTrue(heater.state.isPower());
    }

    @Test
    public void ownerAndSharedUserUnbindAndTheTopicIsDropped() throws Exception {
        Host.account("13800000128", "secret1");
        final ManageDevicesActivity manage = manage("13800000126", "ACCF23000127", "ACCF23000126");
        // A share user is added to the owned heater after the list has loaded, so the owner's
        // unbind must clear the shared set as well.
        cloud.device("ACCF23000126").shared.add("13800000128");

        openRow(manage, "热水器0126");
        action("设备解绑");
        confirm("解绑设备？");
        assertTrue(Host.awaitDialog("解绑成功"));
        CloudApiStandIn.Device owned = cloud.device("ACCF23000126");
        // An owner unbind clears both the owner and the shared set on the cloud record.
        assertNull(owned.owner);
        assertTrue(owned.shared.isEmpty());
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                // The app must drop its subscription to the heater's topic, sjw/ followed by the
                // id.
                return Host.sUnsubscribed.contains("sjw/ACCF23000126");
            }
        }, 5000));
        Host.waitSeconds(2);
        // Two seconds later the list has refreshed to one row, the shared heater.
        assertEquals(1, list(manage).getAdapter().getCount());

        openRow(manage, "热水器0127");
        action("设备解绑");
        confirm("解绑设备？");
        assertTrue(Host.awaitDialog("解绑成功"));
        // A shared user's unbind removes that user from the heater's shared set.
        assertFalse(cloud.device("ACCF23000127").shared.contains("13800000126"));
        Host.waitSeconds(2);
        // With no rows left the empty-state view is shown.
        assertEquals(View.VISIBLE, manage.findViewById(R.id.vg_dev_nocontent).getVisibility());
    }

    @Test
    public void shareUsersAreListedAndOneIsRemoved() throws Exception {
        Host.account("13800000130", "secret1");
        Host.account("13800000131", "secret1");
        final ManageDevicesActivity manage = manage("13800000129", null, "ACCF23000129");
        CloudApiStandIn.Device heater = cloud.device("ACCF23000129");
        heater.shared.add("13800000130");
        heater.shared.add("13800000131");

        openRow(manage, "热水器0129");
        action("共享管理");
        // The header reports the share user count, here 2.
        assertTrue(awaitShown(manage, "有2人绑定"));
        // The row is found by its text rather than by position, so the test does not depend on row
        // order.
        View first = rowWith((ListView) manage.findViewById(R.id.lv_share_manage), "用户 13800000130");
        Host.tap(first.findViewById(R.id.btn_unbind));
        action("确认");
        assertTrue(awaitShown(manage, "有1人绑定"));
        // Equality with a singleton set checks that only the other user remains and nothing extra.
        assertEquals(Collections.singleton("13800000131"), heater.shared);
    }
}
