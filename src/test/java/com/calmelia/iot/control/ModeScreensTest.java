/*
 * Tests the mode list, the mode detail timetable, the hour editor and the custom-period screen.
 * The mode list sends the chosen mode only on back and confirms it by polling the device, or
 * offers a retry when that fails. The detail screen edits hours through ModeCustomEditActivity,
 * and its result is handed back by hand with receiveResult. The period screen toggles and deletes
 * periods, then saves them to the device's device_attr JSON and its custom timetable on back.
 */
package com.calmelia.iot.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmelia.iot.Host;
import com.calmelia.iot.R;
import com.calmelia.iot.WithPeers;
import com.calmelia.iot.model.mcu.CustomHeaterMode;
import com.calmelia.iot.model.mcu.WaterHeaterMode;
import com.calmelia.iot.ui.activity.ModeCustomActivity;
import com.calmelia.iot.ui.activity.ModeCustomEditActivity;
import com.calmelia.iot.ui.activity.ModeDetailActivity;
import com.calmelia.iot.ui.activity.ModeListActivity;

import devicecloud.CloudApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sub-mode list and the timetable of a mode, with the custom mode's hour editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeScreensTest extends WithPeers {

    /**
     * findViewHolderForAdapterPosition returns null for a row not laid out, so only positions
     * shown on screen work here.
     */
    private static View row(Activity screen, int list, int position) {
        RecyclerView rows = (RecyclerView) screen.findViewById(list);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Logs in with one heater, opens the mode list from rl_mode_conf and checks that it has 5
     * rows.
     */
    private static ModeListActivity modeList(String loginId, String mac) throws Exception {
        Activity main = Host.toMainWithHeaters(loginId, mac);
        Host.tap(main.findViewById(R.id.rl_mode_conf));
        ModeListActivity list = Host.next();
        assertEquals(5, ((RecyclerView) list.findViewById(R.id.rv_mode_list)).getAdapter().getItemCount());
        return list;
    }

    /**
     * Polls up to 15000 ms for the screen to start finishing.
     */
    private static boolean awaitFinished(final Activity screen) throws InterruptedException {
        return Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return screen.isFinishing();
            }
        }, 15000);
    }

    @Test
    public void chosenModeIsSentOnBackAndConfirmedByPolling() throws Exception {
        ModeListActivity list = modeList("13800000081", "ACCF23000081");
        // Choosing row 3 sends nothing yet; the mode goes out on back.
        Host.tap(row(list, R.id.rv_mode_list, 3));
        list.onBackPressed();
        assertTrue(Host.awaitDialog("设置成功"));
        assertTrue(awaitFinished(list));
        assertEquals(WaterHeaterMode.Mode.HEATER_ECONOMY, cloud.device("ACCF23000081").state.waterHeaterMode.mode);
        // Polling the device by its cloud id is how the setting is confirmed.
        assertTrue(cloud.requests().contains("GET device/id/" + cloud.device("ACCF23000081").id));
    }

    @Test
    public void modeTheHeaterNeverTakesEndsInTheRetryDialog() throws Exception {
        ModeListActivity list = modeList("13800000082", "ACCF23000082");
        // the heater drops off the cloud: the command is refused and polling never matches
        cloud.device("ACCF23000082").online = false;
        Host.tap(row(list, R.id.rv_mode_list, 1));
        list.onBackPressed();
        assertTrue(Host.awaitDialog("设置失败，请重试"));
        // The list stays open on the retry dialog, and only cancel finishes it.
        assertFalse(list.isFinishing());
        Host.tap(Host.dialog().getWindow().getDecorView(), "取消");
        assertTrue(list.isFinishing());
        assertEquals(WaterHeaterMode.Mode.HEATER_NONE, cloud.device("ACCF23000082").state.waterHeaterMode.mode);
    }

    @Test
    public void customTimetableHourIsEditedSentAndConfirmed() throws Exception {
        ModeListActivity list = modeList("13800000083", "ACCF23000083");
        // Row 4 is the custom mode, and its more icon opens the detail screen.
        Host.tap(row(list, R.id.rv_mode_list, 4).findViewById(R.id.iv_mode_more));
        ModeDetailActivity detail = Host.next();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_mode_edit).getVisibility());
        // The seeded timetable has hour 6 on and hour 12 off.
        assertTrue(row(detail, R.id.rv_time_table, 6).findViewById(R.id.tv_hour_num).isSelected());
        assertFalse(row(detail, R.id.rv_time_table, 12).findViewById(R.id.tv_hour_num).isSelected());

        // Before any hour is tapped, the detail shows hour 0, which is off.
        assertEquals("0时", ((TextView) detail.findViewById(R.id.tv_mode_time)).getText().toString());
        assertEquals("已关闭", ((TextView) detail.findViewById(R.id.tv_mode_open)).getText().toString());

        Host.tap(row(detail, R.id.rv_time_table, 12).findViewById(R.id.tv_hour_num));
        Host.tap(detail.findViewById(R.id.rl_mode_edit));
        Intent editIntent = Host.waitForStartedActivity(5000);
        // The editor receives the index of the selected hour, 12.
        assertEquals(12, editIntent.getIntExtra(ModeCustomEditActivity.EXTRA_CUSTOM_HOUR_INDEX, -1));
        ModeCustomEditActivity edit = Host.open(editIntent);
        Host.tap(edit.findViewById(R.id.tb_mode_open));
        // an open hour needs its temperature
        edit.onBackPressed();
        assertEquals("请设置完所有数据", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        Host.tap(edit.findViewById(R.id.rl_temperature));
        ((AlertDialog) Host.dialog()).getListView().performItemClick(null, 25, 25);
        Host.pump(100);
        assertEquals("55℃", ((TextView) edit.findViewById(R.id.tv_temperature)).getText().toString());
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
        // The editor's result is not delivered back on its own here, so it is handed to the detail
        // screen by hand.
        shadowOf(detail).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        Host.pump(100);
        assertEquals("55℃", ((TextView) detail.findViewById(R.id.tv_mode_temp)).getText().toString());
        assertTrue(row(detail, R.id.rv_time_table, 12).findViewById(R.id.tv_hour_num).isSelected());
        // Hour 7 is already on at 50℃ in the seeded table.
        Host.tap(row(detail, R.id.rv_time_table, 7).findViewById(R.id.tv_hour_num));
        assertEquals("7时", ((TextView) detail.findViewById(R.id.tv_mode_time)).getText().toString());
        assertEquals("50℃", ((TextView) detail.findViewById(R.id.tv_mode_temp)).getText().toString());
        assertEquals("已开启", ((TextView) detail.findViewById(R.id.tv_mode_open)).getText().toString());
        // hour 7 goes off: the later hours keep their temperatures
        Host.tap(detail.findViewById(R.id.rl_mode_edit));
        editIntent = Host.waitForStartedActivity(5000);
        edit = Host.open(editIntent);
        Host.tap(edit.findViewById(R.id.tb_mode_open));
        edit.onBackPressed();
        shadowOf(detail).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        Host.pump(100);
        // Switching hour 7 off must leave hour 12 at 55℃.
        Host.tap(row(detail, R.id.rv_time_table, 12).findViewById(R.id.tv_hour_num));
        assertEquals("55℃", ((TextView) detail.findViewById(R.id.tv_mode_temp)).getText().toString());

        detail.onBackPressed();
        assertTrue(Host.awaitDialog("同步成功"));
        assertTrue(awaitFinished(detail));
        CustomHeaterMode sent = cloud.device("ACCF23000083").state.customHeaterMode;
        // An hour that is off reads back as -1.
        assertEquals(-1, sent.getTempWithHour(7));
        assertEquals(55, sent.getTempWithHour(12));
        assertEquals(50, sent.getTempWithHour(18));
        // The sent table's calcTempTableLength is 7 after these edits.
        assertEquals(7, sent.calcTempTableLength());
    }

    @Test
    public void customTimetableOfAHeaterWithoutOneIsSentOnBack() throws Exception {
        cloud.seedDevice("ACCF23000086", "13800000086");
        // A heater with no custom mode still gets one from the edits, sent on back.
        cloud.device("ACCF23000086").state.customHeaterMode = null;
        ModeListActivity list = modeList("13800000086", "ACCF23000086");
        Host.tap(row(list, R.id.rv_mode_list, 4).findViewById(R.id.iv_mode_more));
        ModeDetailActivity detail = Host.next();
        Host.tap(row(detail, R.id.rv_time_table, 12).findViewById(R.id.tv_hour_num));
        Host.tap(detail.findViewById(R.id.rl_mode_edit));
        Intent editIntent = Host.waitForStartedActivity(5000);
        ModeCustomEditActivity edit = Host.open(editIntent);
        Host.tap(edit.findViewById(R.id.tb_mode_open));
        Host.tap(edit.findViewById(R.id.rl_temperature));
        ((AlertDialog) Host.dialog()).getListView().performItemClick(null, 25, 25);
        Host.pump(100);
        edit.onBackPressed();
        shadowOf(detail).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        Host.pump(100);

        detail.onBackPressed();
        assertTrue(Host.awaitDialog("同步成功"));
        assertEquals(55, cloud.device("ACCF23000086").state.customHeaterMode.getTempWithHour(12));
    }

    @Test
    public void customPeriodsAreToggledDeletedAndSavedToTheDeviceOnBack() throws Exception {
        cloud.seedDevice("ACCF23000084", "13800000084");
        // Three periods are seeded in device_attr, and the last runs over midnight, from 22 to 2.
        cloud.device("ACCF23000084").info.put("device_attr", "{\"customPeriods\":["
                + "{\"startHour\":6,\"endHour\":8,\"temperature\":50,\"open\":true},"
                + "{\"startHour\":12,\"endHour\":13,\"temperature\":45,\"open\":true},"
                + "{\"startHour\":22,\"endHour\":2,\"temperature\":40,\"open\":true}]}");
        Activity main = Host.toMainWithHeaters("13800000084", "ACCF23000084");
        Host.tap(main.findViewById(R.id.rl_mode_conf));
        // The period screen is opened with the device extra taken from the mode list's start
        // intent.
        Intent start = new Intent(main, ModeCustomActivity.class);
        start.putExtra(ModeCustomActivity.EXTRA_DEV_VO, Host.waitForStartedActivity(5000).getSerializableExtra(ModeListActivity.EXTRA_DEV_VO));
        ModeCustomActivity custom = Host.open(start);
        assertEquals(3, ((RecyclerView) custom.findViewById(R.id.rv_mode_list)).getAdapter().getItemCount());
        View wrapping = row(custom, R.id.rv_mode_list, 2);
        // A wrapping period is shown as it was stored, opening at 22h and closing at 2h.
        assertEquals("22h", ((TextView) wrapping.findViewById(R.id.tv_open_time)).getText().toString());
        assertEquals("2h", ((TextView) wrapping.findViewById(R.id.tv_close_time)).getText().toString());
        assertEquals("40℃", ((TextView) wrapping.findViewById(R.id.tv_temp_value)).getText().toString());

        // a new period opens the editor with the heater's range
        Host.tap(custom.findViewById(R.id.btn_add_period));
        Intent add = Host.waitForStartedActivity(5000);
        assertEquals(ModeCustomEditActivity.class.getName(), add.getComponent().getClassName());
        // The editor gets the heater's top temperature of 60 as its limit.
        assertEquals(60, add.getIntExtra(ModeCustomEditActivity.EXTRA_TEMPERATURE_MAX, 0));

        // Period 0 is switched off, and period 1, from 12 to 13, is deleted, leaving 2 rows.
        Host.tap(row(custom, R.id.rv_mode_list, 0).findViewById(R.id.tb_mode_open));
        Host.tap(row(custom, R.id.rv_mode_list, 1).findViewById(R.id.btn_mode_custom_del));
        assertEquals(2, ((RecyclerView) custom.findViewById(R.id.rv_mode_list)).getAdapter().getItemCount());

        // the cloud refuses the first save: the next back saves again
        CloudApiStandIn.Device heater = cloud.device("ACCF23000084");
        // With no owner, the cloud refuses the save; the owner is restored and a second back saves
        // again.
        heater.owner = null;
        custom.onBackPressed();
        assertTrue(Host.awaitDialog("设备信息更新失败"));
        Host.dialog().dismiss();
        heater.owner = "13800000084";
        custom.onBackPressed();
        assertTrue(Host.awaitDialog("同步成功"));
        assertTrue(awaitFinished(custom));
        // The saved JSON keeps period 0 closed and drops the deleted period.
        assertEquals("{\"customPeriods\":["
                + "{\"startHour\":6,\"endHour\":8,\"temperature\":50,\"open\":false},"
                + "{\"startHour\":22,\"endHour\":2,\"temperature\":40,\"open\":true}]}", heater.info.get("device_attr"));
        // the period over midnight: 22, 23, 0, 1 and 2 at 40
        CustomHeaterMode sent = heater.state.customHeaterMode;
        // Period 0 is off, so only the midnight period counts: hours 22, 23, 0, 1 and 2, five at
        // 40, while hour 7 is -1.
        assertEquals(5, sent.calcTempTableLength());
        assertEquals(40, sent.getTempWithHour(0));
        assertEquals(40, sent.getTempWithHour(23));
        assertEquals(-1, sent.getTempWithHour(7));
    }
}
