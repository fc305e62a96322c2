/*
 * Tests that a login attempted with no active network shows a dialog instead of going through. The
 * test clears the active network on the ConnectivityManager shadow and taps login. It then puts
 * the saved network back and taps the dialog's retry button, which must finish the same login and
 * open MainActivity.
 */
package com.calmelia.iot.account;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calmelia.iot.Host;
import com.calmelia.iot.R;
import com.calmelia.iot.WithPeers;
import com.calmelia.iot.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A request made without network offers to retry, and retrying repeats it.
 */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkTest extends WithPeers {

    @Test
    public void retryRepeatsTheRequestOnceTheNetworkIsBack() throws Exception {
        Host.account("13800000029", "secret1");
        Activity login = Host.launch();
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept before clearing so that the very same NetworkInfo can be restored once the dialog
        // has been seen.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With a null active network, getActiveNetworkInfo returns null, which is how the app sees
        // that it is offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        Host.type(login, R.id.edt_username, "13800000029");
        Host.type(login, R.id.edt_password, "secret1");
        Host.tap(login.findViewById(R.id.btn_login));
        assertTrue(Host.awaitDialog("网络不可用"));

        shadowOf(cm).setActiveNetworkInfo(network);
        Host.tap(Host.dialog().getWindow().getDecorView(), "重试");
        assertEquals(MainActivity.class, Host.next().getClass());
    }
}
