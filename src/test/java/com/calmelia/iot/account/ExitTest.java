/*
 * Checks the double back press that leaves the app. The first back on the main screen brings up a
 * prompt dialog. The second back, sent to that dialog, must reach System.exit, which a temporary
 * security manager turns into an exception that the test can catch.
 */
package com.calmelia.iot.account;

import android.app.Activity;
import android.view.KeyEvent;

import com.calmelia.iot.Host;
import com.calmelia.iot.WithPeers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

import static org.junit.Assert.assertTrue;

/**
 * Back twice on the main screen leaves the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitTest extends WithPeers {

    /** Stops the app's System.exit, which would end the test's JVM, and tells that it came. */
    static class NoExit extends SecurityManager {
        /**
         * Set from whichever thread calls exit and read by the test afterwards.
         */
        volatile boolean exited;

        /**
         * Every other permission is allowed, so installing this manager blocks nothing except
         * exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            exited = true;
            // The throw stops the exit from ending the JVM, and the dispatch below catches it.
            throw new SecurityException("exit " + status);
        }
    }

    @After
    public void tearDown() {
        // Removes the manager even when the test fails before its own finally block runs.
        System.setSecurityManager(null);
    }

    @Test
    public void backTwiceFinishesEveryScreenAndExits() throws Exception {
        Activity main = Host.toMain("13800000028", "secret1");
        main.onBackPressed();
        assertTrue(Host.awaitDialog("再按一次退出科丰智能"));

        NoExit noExit = new NoExit();
        System.setSecurityManager(noExit);
        try {
            // The dialog has focus, so the second back goes to it rather than to the activity.
            Host.dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException expected) {
            // the app went on to System.exit
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(noExit.exited);
        // Shows that the screen was finished before the exit call.
        assertTrue(main.isFinishing());
    }
}
