/*
 * Declares how a fragment receives and returns its DevVo, typed by the device's McuData.
 */
package com.calmelia.iot.ui.fragment;

import com.calmelia.iot.model.DevVo;
import com.calmelia.iotsdk.entity.McuData;

public interface IDevUpdateFragment<MCUDATA extends McuData> {
    void updateDevInfo(DevVo<MCUDATA> devVo);
    DevVo<MCUDATA> getDevInfo();
}
