/*
 * Wraps the custom slot list in a single object. The field stays null until it is set, so readers
 * must check for null as well as for an empty list.
 */
package com.calmelia.iot.model;

import java.util.List;

/**
 * 自定义模式的时段列表，以JSON保存在设备的device_attr中
 */
public class CustomPeriodList {
    private List<CustomPeriod> customPeriods;

    public List<CustomPeriod> getCustomPeriods() {
        return customPeriods;
    }

    public void setCustomPeriods(List<CustomPeriod> customPeriods) {
        this.customPeriods = customPeriods;
    }
}
