/*
 * Robolectric test of the main screen's control button, checked against the cloud's record of one
 * heater. It waits for the button to show the heater as on, then taps it to power off and checks
 * the hint text. Once the status arrives, it checks the cloud state and that the hint is hidden.
 * Then it stops the broker, so a second tap gets no status push and must end in a toast with the
 * button visible again.
 */
package com.calmelia.iot.control;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.calmelia.iot.Host;
import com.calmelia.iot.R;
import com.calmelia.iot.WithPeers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main button turns the heater on and off; the pushed status confirms it.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerTest extends WithPeers {

    @Test
    public void powerOffIsConfirmedByTheStatusAndAnUnconfirmedOneTimesOut() throws Exception {
        final Activity main = Host.toMainWithHeaters("13800000051", "ACCF23000051");
        final View button = main.findViewById(R.id.btn_control);
        // A selected button is taken as the heater being on, and the tap below only makes sense
        // once that state has arrived.
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return button.isSelected();
            }
        }, 10000));

        Host.tap(button);
        assertEquals("关机中", ((TextView) main.findViewById(R.id.tv_control_hint)).getText().toString());
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                // Visibility is part of the condition, so it only passes once the button is shown
                // again, not merely deselected.
                return button.getVisibility() == View.VISIBLE && !button.isSelected();
            }
        }, 10000));
        // The cloud's own record must show the power off, not just the screen.
        assertFalse(cloud.device("ACCF23000051").state.isPower());
        assertEquals(View.GONE, main.findViewById(R.id.tv_control_hint).getVisibility());

        // without the status push the request is given up after 6 s
        Host.stopBroker();
        Host.tap(button);
        assertEquals("开机中", ((TextView) main.findViewById(R.id.tv_control_hint)).getText().toString());
        // Seven seconds clears the six-second window with a second to spare, so the give-up path
        // has surely run.
        Host.waitSeconds(7);
        assertEquals("别着急，网有点慢，再试试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, button.getVisibility());
    }
}
