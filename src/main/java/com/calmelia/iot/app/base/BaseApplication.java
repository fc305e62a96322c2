/*
 * Returns a new array holding the SDK's SmartConfig helper first and its Smartlink helper second,
 * each obtained with this application as context.
 */
package com.calmelia.iot.app.base;

import android.app.Application;

import com.calmelia.iotsdk.wifi.ISmartLinkHelper;
import com.calmelia.iotsdk.wifi.smartconfig.SmartConfigHelper;
import com.calmelia.iotsdk.wifi.smartlink.SmartlinkHelper;

/**
 * Application
 */
public class BaseApplication extends Application {

    public ISmartLinkHelper[] getSmartlinkInstance(){
        return new ISmartLinkHelper[]{ SmartConfigHelper.getInstance(this), SmartlinkHelper.getInstance(this)};
    }
}
