/*
 * Checks the annotation-driven codec of McuData on one model class, Heater, which has one field of
 * each value kind. Fields are encoded in binary as a key byte followed by value bytes, and they
 * can also be coded to a string and decoded back. The tests cover encoding only the set command
 * fields, decoding status-only values, refusing bad input, and merging a partial status with
 * update.
 */
package com.calmelia.iotsdk.entity;

import android.app.Application;

import com.calmelia.iotsdk.annotation.McuBinValueBool;
import com.calmelia.iotsdk.annotation.McuBinValueEnum;
import com.calmelia.iotsdk.annotation.McuBinValueFloat;
import com.calmelia.iotsdk.annotation.McuBinValueInt;
import com.calmelia.iotsdk.annotation.McuDataConf;
import com.calmelia.iotsdk.annotation.McuKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class McuDataTest {

    public enum Season { SUMMER, WINTER }

    /** A product model of the kinds of value the codec knows. */
    @McuDataConf(isBin = true)
    public static class Heater extends McuData {
        /**
         * Boolean value under key 0x01; its value byte is 0x01 for true, as decoded in the second
         * test.
         */
        @McuKey(name = "开关", keyBin = 0x01)
        @McuBinValueBool
        public Boolean power;
        @McuKey(name = "温度", keyBin = 0x02)
        @McuBinValueInt(minValue = -40, maxValue = 100, byteCount = 2)
        public Integer temp;
        @McuKey(name = "季节", keyBin = 0x03)
        @McuBinValueEnum({0x0A, 0x0B})
        public Season season;
        /**
         * Status only, so it is never encoded in a command; a raw byte of 12 times the 0.1
         * multiple decodes to 1.2.
         */
        @McuKey(name = "水压", keyBin = 0x04, onlyStatus = true)
        @McuBinValueFloat(minValue = 0, maxValue = 10, multiple = 0.1f, byteCount = 1)
        public Float pressure;
        @McuKey(name = "复位", keyBin = 0x05)
        @McuBinValueBool(sendNoValue = true)
        public Boolean reset;
    }

    @Test
    public void encodesOnlySetCommandFieldsAndDecodesThemBack() {
        Heater cmd = new Heater();
        cmd.temp = -5;
        cmd.season = Season.WINTER;
        cmd.pressure = 1.5f;
        cmd.reset = true;
        // Traced: power is null and left out; temp -5 gives 0x02 FF FB; WINTER gives 0x03 0B;
        // pressure is status only and left out; reset gives 0x05 alone.
        assertArrayEquals(new byte[]{0x02, (byte) 0xFF, (byte) 0xFB, 0x03, 0x0B, 0x05}, cmd.binEncoder(false));

        Heater read = new Heater();
        // The string form from mcuCoder must decode into a fresh instance.
        assertTrue(read.mcuDecoder(cmd.mcuCoder().toString()));
        assertEquals(Integer.valueOf(-5), read.temp);
        assertEquals(Season.WINTER, read.season);
        assertEquals(Boolean.TRUE, read.reset);
        // power was never set, and pressure is left out of the coded form, so both stay null.
        assertNull(read.power);
        assertNull(read.pressure);
    }

    @Test
    public void decodesStatusOnlyValuesAndRefusesUnknownKeysOrShortData() {
        Heater status = new Heater();
        // Two entries, 0x04 with value 12 and 0x01 with value 1, so the status-only pressure is
        // decoded as well.
        assertTrue(status.binDecoder(new byte[]{0x04, 12, 0x01, 0x01}));
        assertEquals(1.2f, status.pressure, 0.001f);
        assertEquals(Boolean.TRUE, status.power);

        // Key 0x09 is not declared on Heater, so the decode fails.
        assertFalse(new Heater().binDecoder(new byte[]{0x09, 0x01}));
        // temp needs two value bytes and only one follows, so the short data is refused.
        assertFalse(new Heater().binDecoder(new byte[]{0x02, 0x01}));
        assertFalse(new Heater().mcuDecoder("not json"));
    }

    @Test
    public void updateKeepsFieldsThePartialStatusLacks() {
        Heater state = new Heater();
        state.power = true;
        state.temp = 50;
        Heater push = new Heater();
        push.temp = 60;
        push.setUpdateTime(1000L);

        // push sets only temp and the update time; update copies those and keeps power, which push
        // leaves null.
        state.update(push);
        assertEquals(Boolean.TRUE, state.power);
        assertEquals(Integer.valueOf(60), state.temp);
        assertEquals(1000L, state.getUpdateTime());
    }
}
