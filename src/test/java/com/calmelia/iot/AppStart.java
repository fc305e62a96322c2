package com.calmelia.iot;

import android.app.Activity;
import android.content.Intent;

import com.calmelia.iot.ui.activity.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as a phone would: the peers it talks to (MQTT broker, cloud API stand-in, the
 * heater's Wi-Fi module) come up on loopback and the phone joins a Wi-Fi there, Robolectric creates MainApplication and the launcher's LogoActivity, the main looper runs until the splash hands over, and the screen it hands over to
 * is printed and drawn to target/appstart.png. Run it with {@code mvn -B test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.startPeers();
        Host.startModule("ACCF23000001");
        try {
            Activity splash = Robolectric.buildActivity(LogoActivity.class).setup().get();
            // Waits at most 10 s. If nothing was started, the splash itself is drawn.
            Intent next = Host.waitForStartedActivity(10000);
            Activity screen = next != null ? Host.open(next) : splash;
            File png = new File("target/appstart.png");
            Host.screenshot(screen.getWindow().getDecorView(), png);
            System.out.println("Screen: " + screen.getClass().getName());
            System.out.println("Texts:  " + Host.texts(screen.getWindow().getDecorView()));
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            // Runs even when setup or drawing throws, so port 1883 is not left held for the next
            // run.
            Host.stopPeers();
        }
    }
}
