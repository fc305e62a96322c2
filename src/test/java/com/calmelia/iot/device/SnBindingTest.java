/*
 * Drives both SN bind screens through provisioning to the SN input page, using ProvisioningTest's
 * helpers. It then checks SN validation, scanning, the cloud's device_dnsn and the details page.
 * With the plain screen the heater already has an owner at SN input; with the forced screen it is
 * unowned until an SN is accepted. Each test waits for a page name before touching that page's
 * views.
 */
package com.calmelia.iot.device;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calmelia.iot.Host;
import com.calmelia.iot.R;
import com.calmelia.iot.WithPeers;
import com.calmelia.iot.ui.activity.BindDeviceWithSnActivity;
import com.calmelia.iot.ui.activity.BindDeviceWithSnForceActivity;
import com.calmelia.iot.ui.activity.DevShareActivity;
import com.calmelia.iot.ui.activity.MainActivity;
import com.calmelia.iot.ui.activity.ZXingCaptureActivity;

import devicecloud.CloudApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a heater with its serial number: provisioning, then the SN typed or scanned, then its
 * details.
 */
@RunWith(RobolectricTestRunner.class)
public class SnBindingTest extends WithPeers {

    /**
     * Types the SN, submits it, expects a refusal dialog with the given text and dismisses it, so
     * that dialog is no longer showing at the next step.
     */
    private static void submitSn(Activity screen, String sn, String refusal) throws InterruptedException {
        Host.type(screen, R.id.edt_dev_sn, sn);
        Host.tap(screen.findViewById(R.id.btn_submit_sn));
        assertTrue(Host.awaitDialog(refusal));
        Host.dialog().dismiss();
    }

    @Test
    public void scannedSnIsCheckedSavedAndTheHeaterShared() throws Exception {
        Activity main = Host.toMain("13800000101", "secret1");
        // Starts the module with this MAC, which the provisioning below connects to.
        Host.startModule("ACCF23000101");
        BindDeviceWithSnActivity bind = Host.open(new Intent(main, BindDeviceWithSnActivity.class));
        ProvisioningTest.provision(bind);
        assertTrue(ProvisioningTest.awaitPage(bind, "SN_INPUT"));
        CloudApiStandIn.Device heater = cloud.device("ACCF23000101");
        // With the plain screen, the account already owns the heater when the SN page opens.
        assertEquals("13800000101", heater.owner);

        // A blank SN and an 8-character SN each get their own message; the second asks for 14
        // characters, the length of the SNs accepted later.
        submitSn(bind, " ", "请输入或扫描条形码");
        submitSn(bind, "ACCF2300", "请输入14位正确的机身编号");

        Host.tap(bind.findViewById(R.id.btn_scan_code));
        Intent scan = Host.waitForStartedActivity(5000);
        assertEquals(ZXingCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Answers the capture Intent as a successful scan; the screen copies the scanned text into
        // the SN field.
        shadowOf(bind).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SN0000A1010001"));
        assertEquals("SN0000A1010001", ((EditText) bind.findViewById(R.id.edt_dev_sn)).getText().toString());
        Host.tap(bind.findViewById(R.id.btn_submit_sn));
        // Submitting the scanned SN opens the details page, and the cloud stores the SN under
        // device_dnsn.
        assertTrue(ProvisioningTest.awaitPage(bind, "EDIT_DEV"));
        assertEquals("SN0000A1010001", heater.info.get("device_dnsn"));

        Host.type(bind, R.id.tv_dev_name, "厨房热水器");
        // Tapping share saves the typed name to the cloud as device_name and opens the share
        // screen with the heater's id.
        Host.tap(bind.findViewById(R.id.btn_dev_share));
        Intent share = Host.waitForStartedActivity(5000);
        assertEquals(DevShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(heater.id, share.getStringExtra(DevShareActivity.EXTRA_DEV_ID));
        assertEquals("厨房热水器", heater.info.get("device_name"));
    }

    @Test
    public void forcedSnBindsAfterTheSnAndRefusesOneAlreadyBound() throws Exception {
        // This account already owns ACCF23000102; the module started below is a second heater with
        // no owner.
        Activity main = Host.toMainWithHeaters("13800000102", "ACCF23000102");
        Host.startModule("ACCF23000103");
        BindDeviceWithSnForceActivity bind = Host.open(new Intent(main, BindDeviceWithSnForceActivity.class));
        ProvisioningTest.provision(bind);
        assertTrue(ProvisioningTest.awaitPage(bind, "SN_INPUT"));
        CloudApiStandIn.Device heater = cloud.device("ACCF23000103");
        // Unlike the plain screen, the forced screen has not bound the heater by the time the SN
        // page opens.
        assertNull(heater.owner);

        // the serial of the heater the account has already
        submitSn(bind, "ACCF2300010200", "此设备已经被绑定不能重复添加");
        // The new heater's own SN binds it to the account and is stored as its device_dnsn.
        Host.type(bind, R.id.edt_dev_sn, "ACCF2300010300");
        Host.tap(bind.findViewById(R.id.btn_submit_sn));
        assertTrue(ProvisioningTest.awaitPage(bind, "EDIT_DEV"));
        assertEquals("13800000102", heater.owner);
        assertEquals("ACCF2300010300", heater.info.get("device_dnsn"));

        // The try button on the details page leads back to MainActivity.
        Host.tap(bind.findViewById(R.id.btn_dev_try));
        assertEquals(MainActivity.class.getName(), Host.waitForStartedActivity(10000).getComponent().getClassName());
    }
}
