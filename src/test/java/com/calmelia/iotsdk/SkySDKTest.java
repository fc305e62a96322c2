/*
 * Runs the SDK through start, pause, start, stop and start again, and checks its status, its
 * managers' caches and the MQTT service intents that each step sends. Only-remote mode is used, so
 * the push service is what starts and stops. Service intents are read from Robolectric's queue of
 * started services, one per step, so the assertions have to follow the order of the calls.
 */
package com.calmelia.iotsdk;

import android.app.Application;
import android.content.Intent;

import com.calmelia.iotsdk.api.SDKConfig;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.manage.NetworkManager;
import com.calmelia.iotsdk.manage.PushManager;
import com.calmelia.iotsdk.push.MqttService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SkySDKTest {

    @Test
    public void lifecycleDrivesTheManagers() {
        Application app = RuntimeEnvironment.getApplication();
        // Only-remote mode is set here, so starting the SDK must start the MQTT service.
        SkySDK.initSDK(app, new SDKConfig().setMode(SDKConfig.MODE_ONLY_REMOTE));
        SkySDK.startSDK(app);
        assertEquals(SkySDK.Status.START, SkySDK.getSDKStatus());
        // Starting creates the network manager's device cache, and stopSDK clears it below.
        assertNotNull(NetworkManager.getInstance().getDevCache());
        assertEquals(MqttService.ACTION_START, nextServiceAction(app));

        SkySDK.pauseSDK();
        assertEquals(SkySDK.Status.PAUSE, SkySDK.getSDKStatus());
        // Pausing stops the MQTT service but keeps the device cache.
        assertEquals(MqttService.ACTION_STOP, nextServiceAction(app));

        SkySDK.startSDK(app);
        assertEquals(SkySDK.Status.START, SkySDK.getSDKStatus());
        assertEquals(MqttService.ACTION_START, nextServiceAction(app));

        SkySDK.stopSDK();
        assertEquals(SkySDK.Status.STOP, SkySDK.getSDKStatus());
        // A full stop, unlike a pause, drops the device cache.
        assertNull(NetworkManager.getInstance().getDevCache());
        assertEquals(MqttService.ACTION_STOP, nextServiceAction(app));

        SkySDK.startSDK(app);
        // Starting after a stop builds the push manager's subscription cache again.
        assertNotNull(PushManager.getInstance().getMqttSubCache());
    }

    private static String nextServiceAction(Application app) {
        // Each call takes the next intent off the shadow's queue of started services, so every
        // lifecycle step is checked exactly once; null means no service was started.
        Intent intent = shadowOf(app).getNextStartedService();
        return intent != null ? intent.getAction() : null;
    }
}
