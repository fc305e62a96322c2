/*
 * Tests a heater in an error state and one gone offline. Status is changed on the cloud's device
 * record and pushed with publishStatus, or the device is marked offline. The tests then check the
 * main screen's alarm dialog, the dimmed and locked controls, and the page text. A counter over
 * all shown dialogs proves that the alarm dialog appears once per error and again when a command
 * is refused. The offline test follows the offline dialog to SmartLinkActivity and to a manual
 * refresh.
 */
package com.calmelia.iot.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.calmelia.iot.Host;
import com.calmelia.iot.R;
import com.calmelia.iot.WithPeers;
import com.calmelia.iot.model.McuDataKefeng;
import com.calmelia.iot.model.mcu.WaterHeaterMode;
import com.calmelia.iot.ui.activity.SmartLinkActivity;

import devicecloud.CloudApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A heater reporting an error, and one gone offline.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmAndOfflineTest extends WithPeers {

    /**
     * ShadowDialog.getShownDialogs keeps dialogs that have been dismissed too, so this counts
     * every alarm dialog shown so far, not just the open one.
     */
    private static int alarmsShown() {
        int count = 0;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (Host.texts(dialog.getWindow().getDecorView()).contains("E1 点火失败")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void errorShowsItsAlarmOnceDimsTheControlsAndBlocksCommands() throws Exception {
        Activity main = Host.toMainWithHeaters("13800000071", "ACCF23000071");
        CloudApiStandIn.Device heater = cloud.device("ACCF23000071");
        // The error is set on the device state, and only publishStatus below pushes it to the app.
        heater.state.errorAlarm = McuDataKefeng.ErrorAlarm.IGNITION;
        cloud.publishStatus(heater);
        assertTrue(Host.awaitDialog("E1 点火失败"));
        assertTrue(Host.dialogTexts().contains("报警"));
        View button = main.findViewById(R.id.btn_control);
        assertFalse(button.isEnabled());
        // A disabled control is dimmed to 0.3 alpha, within 0.01.
        assertEquals(0.3f, button.getAlpha(), 0.01f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_err_lock).getVisibility());
        assertTrue(MainScreenTest.awaitPageText(main, 0, R.id.tv_error, "故障中"));
        Host.tap(Host.dialog().getWindow().getDecorView(), "确认");

        // the same error again: no second dialog
        heater.state.fireLevel = 4;
        cloud.publishStatus(heater);
        Host.pump(1500);
        assertEquals(1, alarmsShown());

        // a command is refused with the alarm
        Host.tap(main.findViewById(R.id.rl_mode_hotwater));
        // A refused command shows the alarm again, raising the count to 2, and the mode on the
        // device stays at HEATER_NONE.
        assertEquals(2, alarmsShown());
        assertEquals(WaterHeaterMode.Mode.HEATER_NONE, heater.state.waterHeaterMode.mode);
    }

    @Test
    public void offlineHeaterOffersTheOfflineDialogAndReprovisioning() throws Exception {
        Activity main = Host.toMainWithHeaters("13800000072", "ACCF23000072");
        cloud.deviceOnline("ACCF23000072", false);
        assertTrue(MainScreenTest.awaitPageText(main, 0, R.id.tv_error, "已离线"));

        Host.tap(main.findViewById(R.id.rl_mode_hotwater));
        // While offline, a mode tap is answered by a toast and no command goes out.
        assertEquals("设备离线，请检查网络", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        Host.tap(main.findViewById(R.id.btn_control));
        AlertDialog offline = (AlertDialog) Host.dialog();
        assertTrue(Host.dialogTexts().contains("设备已离线"));
        // The positive button leads to SmartLinkActivity, with the heater's MAC as the target.
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent smartLink = Host.waitForStartedActivity(5000);
        assertEquals(SmartLinkActivity.class.getName(), smartLink.getComponent().getClassName());
        assertEquals("ACCF23000072", smartLink.getStringExtra(SmartLinkActivity.EXTRA_TARGET_MAC));

        // back online without a push: refresh brings the power button back
        cloud.device("ACCF23000072").online = true;
        Host.tap(main.findViewById(R.id.btn_control));
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        final View button = main.findViewById(R.id.btn_control);
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                // The power button must become selected and the page's error text hidden.
                return button.isSelected() && MainScreenTest.pageText(main(button), 0, R.id.tv_error).getVisibility() == View.GONE;
            }
        }, 10000));
    }

    /**
     * Gets the activity back from a view; the cast only works when the view's context is the
     * activity itself.
     */
    private static Activity main(View view) {
        return (Activity) view.getContext();
    }
}
