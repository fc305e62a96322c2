/*
 * Defines a Wi-Fi provisioning contract: start sends SSID and password with a listener for found
 * modules or timeout, and cancel stops it.
 */
package com.calmelia.iotsdk.wifi;

import android.content.Context;

import com.calmelia.iotsdk.entity.jo.DevJo;

public interface ISmartLinkHelper {

    interface SmartlinkListener {

        void onFindNewModule(String macAddress, DevJo devInfo);

        void onConnectTimeOut();

    }

    void startSmartLink(Context context, String ssid, String passwd, SmartlinkListener smartlinkListener);

    void cancelSmartlink();

}
