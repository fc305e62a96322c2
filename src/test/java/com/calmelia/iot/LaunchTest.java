package com.calmelia.iot;

import android.content.Intent;

import com.calmelia.iot.model.McuDataFactory;
import com.calmelia.iot.ui.activity.LoginActivity;
import com.calmelia.iot.ui.activity.LogoActivity;
import com.calmelia.iotsdk.api.SDKConfig;
import com.calmelia.iotsdk.api.SkySDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherWithoutAccountReachesLoginWithTheAppsSdkConfig() throws Exception {
        // Setup runs create, start and resume on the splash screen, so the SDK settings checked
        // below exist by the time it returns.
        Robolectric.buildActivity(LogoActivity.class).setup();

        SDKConfig config = SkySDK.getConfig();
        assertEquals(SDKConfig.MODE_ONLY_REMOTE, config.getMode());
        assertTrue(config.getProductIdSet().contains(20));
        assertTrue(config.getMcuFactory() instanceof McuDataFactory);
        assertEquals("v3.devicecloud.example", config.getHostInfo().getHostAPI());
        assertEquals("mqtt.devicecloud.example", config.getHostInfo().getHostMqtt());

        // This waits up to 10 s. If no screen starts in that time, next is null and the line below
        // fails with a NullPointerException instead of an assertion.
        Intent next = Host.waitForStartedActivity(10000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
