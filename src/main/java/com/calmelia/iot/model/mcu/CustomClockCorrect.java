/*
 * Represents a time of day as hour, minute and second, exchanged with the device as three bytes in
 * that order. A Date is converted by formatting it in the default time zone and splitting the
 * text. needCorrect compares a stored time against the phone's current clock. Every field is -1
 * until it is set.
 */
package com.calmelia.iot.model.mcu;

import android.text.TextUtils;

import com.calmelia.iotsdk.entity.IMcuBinModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomClockCorrect implements Serializable, IMcuBinModel {
    private int hour = -1;
    private int minute = -1;
    private int second = -1;
    private int updateTime = -1;

    public CustomClockCorrect() {

    }

    public CustomClockCorrect(Date date) {
        // "HH" gives 0–23, so hour fits in one signed byte on encode.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String time = dateFormat.format(date);
        if (!TextUtils.isEmpty(time)) {
            String[] t = time.split(":");
            if (t.length >= 3) {
                try {
                    hour = Integer.parseInt(t[0]);
                    minute = Integer.parseInt(t[1]);
                    second = Integer.parseInt(t[2]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    /**
     * Compares seconds since midnight. For example, a device time of 10:00:00 is 36000 and a phone
     * time of 10:01:30 is 36090; the difference of 90 exceeds 60, so the result is true.
     */
    public boolean needCorrect() {
        CustomClockCorrect now = new CustomClockCorrect(new Date(System.currentTimeMillis()));
        return Math.abs(now.getTotalSecond() - this.getTotalSecond()) > 60;
    }

    public int getTotalMinute() {
        return hour * 60 + minute;
    }

    public int getTotalSecond() {
        return getTotalMinute() * 60 + second;
    }

    @Override
    public void decode(byte[] source, int limit) {
        // Any length other than exactly 3 leaves all fields unchanged.
        if (limit == 3) {
            hour = source[0];
            minute = source[1];
            second = source[2];
        }
    }

    @Override
    public byte[] encode() {
        byte[] timer = new byte[3];
        timer[0] = (byte) hour;
        timer[1] = (byte) minute;
        timer[2] = (byte) second;
        return timer;
    }
}
