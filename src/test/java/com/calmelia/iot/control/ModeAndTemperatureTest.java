/*
 * Tests the main screen's heating and hot-water switch, the season switch on a heater page, and
 * the temperature slider. Commands are checked against the cloud's device state, and pushed status
 * is driven with publishStatus. The slider is moved with synthetic touch events. The broker is
 * stopped to check that an unconfirmed setting reverts after its timeout.
 */
package com.calmelia.iot.control;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calmelia.iot.Host;
import com.calmelia.iot.R;
import com.calmelia.iot.WithPeers;
import com.calmelia.iot.model.McuDataKefeng;
import com.calmelia.iot.model.mcu.WaterHeaterMode;

import devicecloud.CloudApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The heating / hot-water switch, the season switch on the panel and the temperature slider.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeAndTemperatureTest extends WithPeers {

    /**
     * Polls isSelected for up to 10000 ms until it equals the wanted state.
     */
    private static boolean awaitSelected(final View view, final boolean selected) throws InterruptedException {
        return Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return view.isSelected() == selected;
            }
        }, 10000);
    }

    @Test
    public void hotWaterAndHeatingModesSwitchAndSummerGreysHeating() throws Exception {
        Activity main = Host.toMainWithHeaters("13800000061", "ACCF23000061");
        CloudApiStandIn.Device heater = cloud.device("ACCF23000061");
        assertTrue(awaitSelected(main.findViewById(R.id.tv_mode_heating), true));

        Host.tap(main.findViewById(R.id.rl_mode_heating));
        // Tapping the mode already active gives a toast and sends nothing.
        assertEquals("当前已经处于采暖模式", ShadowToast.getTextOfLatestToast());

        Host.tap(main.findViewById(R.id.rl_mode_hotwater));
        assertTrue(awaitSelected(main.findViewById(R.id.tv_mode_hotwater), true));
        // Switching to hot water sets the device's mode to WATER_NONE, which the screen shows as
        // not set.
        assertEquals(WaterHeaterMode.Mode.WATER_NONE, heater.state.waterHeaterMode.mode);
        assertFalse(main.findViewById(R.id.tv_mode_heating).isSelected());
        assertEquals("未设置", ((TextView) main.findViewById(R.id.tv_mode_value)).getText().toString());

        // A summer season must disable the heating switch and dim it to 0.3.
        heater.state.seasonMode = McuDataKefeng.SeasonMode.SUMMER;
        cloud.publishStatus(heater);
        final View heating = main.findViewById(R.id.rl_mode_heating);
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return !heating.isEnabled();
            }
        }, 10000));
        assertEquals(0.3f, heating.getAlpha(), 0.01f);
    }

    @Test
    public void seasonSwitchOnThePanel() throws Exception {
        // the heater reports no season: the panel shows winter, and a tap switches to summer
        cloud.seedDevice("ACCF23000062", "13800000062");
        // A null season is shown as winter, and the first tap sets summer on the device.
        cloud.device("ACCF23000062").state.seasonMode = null;
        Activity main = Host.toMainWithHeaters("13800000062", "ACCF23000062");
        assertTrue(MainScreenTest.awaitPageText(main, 0, R.id.tv_season_mode, "冬季"));

        Host.tap(MainScreenTest.pageView(main, 0, R.id.tv_season_mode));
        assertTrue(MainScreenTest.awaitPageText(main, 0, R.id.tv_season_mode, "夏季"));
        assertEquals(McuDataKefeng.SeasonMode.SUMMER, cloud.device("ACCF23000062").state.seasonMode);
        assertFalse(main.findViewById(R.id.rl_mode_heating).isEnabled());

        Host.tap(MainScreenTest.pageView(main, 0, R.id.tv_season_mode));
        assertTrue(MainScreenTest.awaitPageText(main, 0, R.id.tv_season_mode, "冬季"));
        // Going back to winter enables the heating switch again.
        assertTrue(main.findViewById(R.id.rl_mode_heating).isEnabled());
    }

    /** Drags the slider's pin from one end to the fraction of its width, and lets it go. */
    private static void slide(View bar, float fraction) throws InterruptedException {
        // Down and up are sent at the same point, 50 ms apart, so the pin jumps there. With a
        // width of 600 and a fraction of 0.5, x is 300. The bar must be laid out first, since a
        // zero width puts every fraction at the left end.
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        float x = bar.getWidth() * fraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the UI handle the touch before the caller asserts.
        Host.pump(100);
    }

    @Test
    public void sliderSendsThePinValueAndRevertsWhenNotConfirmed() throws Exception {
        final Activity main = Host.toMainWithHeaters("13800000063", "ACCF23000063");
        CloudApiStandIn.Device heater = cloud.device("ACCF23000063");
        final TextView value = (TextView) main.findViewById(R.id.tv_temp_value);
        final View bar = main.findViewById(R.id.rgbar_temp);
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                // The width check makes sure the bar is laid out before slide is used.
                return "45℃".equals(value.getText().toString()) && bar.isEnabled() && bar.getWidth() > 0;
            }
        }, 10000));
        assertEquals("30℃", ((TextView) main.findViewById(R.id.tv_temp_min)).getText().toString());
        assertEquals("60℃", ((TextView) main.findViewById(R.id.tv_temp_max)).getText().toString());

        // a reported setting above the range shows its top
        heater.state.waterHeaterMode.tempSetting = 70;
        cloud.publishStatus(heater);
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return "60℃".equals(value.getText().toString());
            }
        }, 10000));

        // the left end is the range's minimum
        slide(bar, 0f);
        // The value is shown at once. The bar stays disabled until the heater's status confirms
        // the setting.
        assertEquals("30℃", value.getText().toString());
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return bar.isEnabled();
            }
        }, 10000));
        // The device received 30, the value at the left end.
        assertEquals(30, heater.state.waterHeaterMode.tempSetting);
        assertEquals("30℃", value.getText().toString());

        // no status comes back: after 6 s the pin goes back to 30
        Host.stopBroker();
        slide(bar, 1f);
        assertEquals("60℃", value.getText().toString());
        assertFalse(bar.isEnabled());
        // Seven seconds passes the 6 s wait, so the toast shows, the pin returns to the last
        // confirmed 30 and the bar is enabled again.
        Host.waitSeconds(7);
        assertEquals("别着急，网有点慢，再试试", ShadowToast.getTextOfLatestToast());
        assertEquals("30℃", value.getText().toString());
        assertTrue(bar.isEnabled());
    }
}
