/*
 * Checks the two PoHelper operations that the device cache uses: removing a device from an array
 * by device_id, and copying a fetched device record onto a cached one.
 */
package com.calmelia.iotsdk.entity.po;

import android.app.Application;

import com.calmelia.iotsdk.entity.jo.DevJo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The merge and removal that the device cache rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PoHelperTest {

    @Test
    public void removingAnIdThatNoDeviceHasKeepsThemAll() {
        DevJo[] devs = {dev("1", "A"), dev("2", "B")};
        // An id that no device has gives back an array of the same length.
        assertEquals(2, PoHelper.delFromArray(devs, "9").length);
        DevJo[] left = PoHelper.delFromArray(devs, "1");
        assertEquals(1, left.length);
        assertEquals("2", left[0].device_id);
    }

    @Test
    public void updateCopiesTheFieldsOfADeviceRecord() {
        DevJo cached = dev("1", "A");
        cached.device_mac = "AA";
        // The incoming record carries a new name and a null MAC; update reports true, takes the
        // name and keeps the cached MAC "AA".
        assertTrue(PoHelper.update(dev("1", "Kitchen"), cached));
        assertEquals("Kitchen", cached.device_name);
        assertEquals("AA", cached.device_mac);
    }

    private static DevJo dev(String id, String name) {
        DevJo dev = new DevJo();
        dev.device_id = id;
        dev.device_name = name;
        return dev;
    }
}
