/*
 * Sets up the device SDK once at process start and exposes the "more" and "bind device" activity
 * classes as constants for other code. The SDK is configured for one product id in remote-only
 * mode, with MQTT push on, the other push channel off, crash collection on, and fixed API, login
 * and MQTT hosts.
 */
package com.calmelia.iot.app.base;

import com.calmelia.iot.model.McuDataFactory;
import com.calmelia.iot.ui.activity.BindDeviceActivity;
import com.calmelia.iot.ui.activity.MoreActivity;
import com.calmelia.iotsdk.api.SDKConfig;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.entity.HostInfo;

public class MainApplication extends BaseApplication {
    public static final Class<?> MORE_ACTIVITY = MoreActivity.class;
    public static final Class<?> BIND_ACTIVITY = BindDeviceActivity.class;

    @Override
    public void onCreate() {
        super.onCreate();
        initSkySDK();
    }

    private void initSkySDK(){
        SDKConfig config = new SDKConfig();
        config.addProductId(McuDataFactory.PRODUCT_KEFENG);
        config.setMode(SDKConfig.MODE_ONLY_REMOTE);
        config.setMcuFactory(new McuDataFactory());
        config.setEnableBaiduPush(false);
        config.setEnableMqttPush(true);
        config.setHasCrashCollect(true);

        // All three hosts and the API version are set on one HostInfo, which is attached before
        // initSDK receives the finished config.
        HostInfo hostInfo = new HostInfo();
        hostInfo.setHostAPI("v3.devicecloud.example");
        hostInfo.setHostLogin("v3.devicecloud.example");
        hostInfo.setHostMqtt("mqtt.devicecloud.example");
        hostInfo.setApiVersion("v3");
        config.setHostInfo(hostInfo);

        // The application context is passed, so the SDK holds no reference to an activity.
        SkySDK.initSDK(getApplicationContext(), config);
    }
}
