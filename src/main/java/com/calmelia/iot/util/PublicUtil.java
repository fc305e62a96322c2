/*
 * Sends commands to a device through the SDK and stamps each one with a number from one shared
 * atomic counter.
 */
package com.calmelia.iot.util;

import android.content.Context;

import com.calmelia.iot.model.DevVo;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.entity.CmdInfo;
import com.calmelia.iotsdk.entity.McuData;
import com.calmelia.iotsdk.util.CommUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 公用方法
 */
public class PublicUtil {

    private static final AtomicInteger sSn = new AtomicInteger();

    /**
     * 向设备发送命令
     */
    public static <T extends McuData> void doSendCommand(Context context, DevVo<T> dev, T data) {
        // Nothing is sent when the device or the data is null.
        if (dev == null || data == null) {
            return;
        }
        CmdInfo<T> cmdInfo = new CmdInfo<>();
        cmdInfo.setDevId(dev.id);
        cmdInfo.setDevMac(dev.mac);
        cmdInfo.setData(data);
        cmdInfo.setSn(getSn());
        SkySDK.sendCmdToDevice(cmdInfo);
    }

    /**
     * @return the next command sn, 0 to 65534
     */
    public static int getSn() {
        // getAndIncrement gives each call its own value, even across threads. Masking the sign bit
        // keeps the value non-negative after the counter wraps past Integer.MAX_VALUE, and the
        // modulo bounds it: count 65535 gives 0 again.
        return (sSn.getAndIncrement() & 0x7FFFFFFF) % 65535;
    }

    public static String getVerName(Context context) {
        return CommUtils.getVerName(context);
    }
}
