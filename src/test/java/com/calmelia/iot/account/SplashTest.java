/*
 * Tests the splash screen, LogoActivity, against the cloud's app-version record over four runs.
 * Each run builds a new LogoActivity after changing that record. A normal update can be declined,
 * and the splash then goes on to login and stores the phone location. A forced update cannot be
 * declined, and accepting it downloads the package and starts the installer. A missing package
 * makes the progress dialog close. A version code that is not a number skips the update.
 */
package com.calmelia.iot.account;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import com.calmelia.iot.Host;
import com.calmelia.iot.WithPeers;
import com.calmelia.iot.ui.activity.LoginActivity;
import com.calmelia.iot.ui.activity.LogoActivity;
import com.calmelia.iotsdk.entity.po.LocationPo;
import com.calmelia.iotsdk.persist.SPHelper;

import devicecloud.CloudApiStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash screen: the phone is located, and a newer app version is offered.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends WithPeers {

    /**
     * Set afresh before each test; used for system services, the package manager and the stored
     * location.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void splashLocatesAndOffersTheUpdate() throws Exception {
        // where the phone is, as its location service tells it
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        // These coordinates are expected back in storage, so 30.27 must match the assertion below.
        here.setLatitude(30.27);
        here.setLongitude(120.15);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled as well, or the last known location set below may never be
        // read.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        // The cloud reports version_code 10, and the splash offers it as an update.
        cloud.appVersion().put("version_code", "10");
        cloud.appVersion().put("version_name", "1.2.0");
        Robolectric.buildActivity(LogoActivity.class).setup();
        assertTrue(Host.awaitDialog("软件更新"));
        // Declining a non-forced update lets the splash go on to the login screen.
        Host.tap(Host.dialog().getWindow().getDecorView(), "以后再说");
        assertEquals(LoginActivity.class.getName(), Host.waitForStartedActivity(5000).getComponent().getClassName());
        // SPHelper stores the latitude as text, so it is compared as the string "30.27".
        assertEquals("30.27", SPHelper.doRead(app, LocationPo.class).latitude);

        // a forced update keeps its dialog; accepting it downloads the package for the installer
        cloud.appVersion().put("version_force_update", "1");
        cloud.putFile("app.apk", "apk-bytes".getBytes("UTF-8"));
        // The external storage state is set to mounted before the download is tried.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity splash = Robolectric.buildActivity(LogoActivity.class).setup().get();
        assertTrue(Host.awaitDialog("软件更新"));
        // The same button now only raises a toast, and the update dialog stays shown.
        Host.tap(Host.dialog().getWindow().getDecorView(), "以后再说");
        assertEquals("请您务必更新此版本~谢谢~", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.dialogTexts().contains("软件更新"));

        // The path under the external cache where the downloaded package is expected.
        File apk = new File(splash.getExternalCacheDir(), "download_apk/" + app.getPackageName() + ".apk");
        // The downloaded archive and the installed package are given the same Signature before
        // "update now" is tapped.
        Signature signature = new Signature("0a0b0c");
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{signature};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signature};
        Host.tap(Host.dialog().getWindow().getDecorView(), "立即更新");
        // Installing is an ACTION_VIEW intent carrying the package archive MIME type and the
        // downloaded file's path.
        Intent install = Host.waitForStartedActivity(10000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertTrue(apk.exists());

        // a package that cannot be had: its progress dialog goes away
        cloud.appVersion().put("version_apk_url", "https://" + CloudApiStandIn.HOST + "/files/missing.apk");
        Robolectric.buildActivity(LogoActivity.class).setup();
        assertTrue(Host.awaitDialog("软件更新"));
        Host.tap(Host.dialog().getWindow().getDecorView(), "立即更新");
        // Success here means no dialog is showing, so the progress dialog was closed after the
        // failed download.
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return Host.dialog() == null;
            }
        }, 10000));

        // a version code that is no number: the splash goes on to the login screen
        cloud.appVersion().put("version_code", "1.2.0");
        Robolectric.buildActivity(LogoActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), Host.waitForStartedActivity(5000).getComponent().getClassName());
    }
}
