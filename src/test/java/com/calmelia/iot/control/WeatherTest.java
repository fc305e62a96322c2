/*
 * Robolectric test of the weather line on the main screen. It seeds one heater in the cloud with a
 * province and city. It saves a phone location for a second heater that has none. It opens the
 * main screen with both heaters and checks the city, temperature and wind labels for the first
 * page. It then moves the ViewPager to the second heater and checks the labels again, now for the
 * phone's city.
 */
package com.calmelia.iot.control;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.calmelia.iot.Host;
import com.calmelia.iot.R;
import com.calmelia.iot.WithPeers;
import com.calmelia.iotsdk.entity.po.LocationPo;
import com.calmelia.iotsdk.persist.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The weather line above the heaters follows the city of the page shown.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest extends WithPeers {

    /**
     * Passes only when all three labels match in the same check, so a city already switched but
     * with a stale temperature or wind does not count. It gives up at the 15000 limit.
     */
    private static boolean awaitWeather(final Activity main, final String city, final String temp, final String wind) throws InterruptedException {
        return Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return city.equals(text(main, R.id.tv_stat_city)) && temp.equals(text(main, R.id.tv_stat_temp))
                        && wind.equals(text(main, R.id.tv_stat_wind));
            }
        }, 15000);
    }

    /**
     * Reads a TextView's current text by id; a view that is not a TextView would fail the cast.
     */
    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void weatherOfTheDeviceCityOrOfWhereThePhoneIs() throws Exception {
        cloud.seedDevice("ACCF23000041", "13800000041");
        cloud.device("ACCF23000041").info.put("province", "浙江省");
        cloud.device("ACCF23000041").info.put("city", "杭州市");
        // the second heater has no city: the phone's own location stands in
        LocationPo here = new LocationPo();
        here.province = "上海市";
        here.city = "上海市";
        // Saved before the main screen opens, so the location is already stored when the second
        // page needs a city.
        SPHelper.doSave(RuntimeEnvironment.getApplication(), here);
        Activity main = Host.toMainWithHeaters("13800000041", "ACCF23000041", "ACCF23000042");

        assertTrue(awaitWeather(main, "杭州市", "16℃", "西北风3级"));
        ((ViewPager) main.findViewById(R.id.vp_panel)).setCurrentItem(1);
        assertTrue(awaitWeather(main, "上海市", "18℃", "东南风2级"));
        // Confirms the pager stayed on the second page while the weather refreshed.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_panel)).getCurrentItem());
    }
}
