/*
 * Value object for one slot of the custom schedule: an hour range, a temperature and an on flag.
 * Of these, only the on flag has a setter.
 */
package com.calmelia.iot.model;

/**
 * 自定义模式的一个时段：开始到结束(含)的小时，结束早于开始时跨过零点
 */
public class CustomPeriod {
    private int startHour;
    private int endHour;
    private int temperature;
    private boolean open;

    public int getStartHour() {
        return startHour;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getTemperature() {
        return temperature;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
