/*
 * Renders a heater's share QR code on DevShareActivity and reads it back from the ImageView's
 * bitmap with ZXing. A second account's main screen then receives that text as a scanner result,
 * and the test checks that the cloud lists the account as a shared user. The share text is three
 * semicolon-separated fields: device id, device name and a time in seconds. The second test forges
 * such texts to check the age rule and the format rule. scan() has to run before each
 * receiveResult, because Robolectric answers the Intent the activity actually started. Native
 * graphics mode gives the bitmap real pixels to decode.
 */
package com.calmelia.iot.device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.calmelia.iot.Host;
import com.calmelia.iot.R;
import com.calmelia.iot.WithPeers;
import com.calmelia.iot.ui.activity.DevShareActivity;
import com.calmelia.iot.ui.activity.QRCodeCaptureActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A heater's share QR code, and another account scanning it to use the heater as a shared user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareQrTest extends WithPeers {

    /**
     * Copies every pixel of the view's bitmap into a row-major ARGB array whose stride equals the
     * width. ZXing binarizes and decodes that array, and its decode throws if it finds no QR code.
     * The cast assumes the view's drawable is a BitmapDrawable.
     */
    private static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** The add button's second choice: the scanner opens for a result. */
    private static Intent scan(Activity main) throws Exception {
        // Opens the add menu, then taps the row with this label in the menu dialog's window.
        Host.tap(main.findViewById(R.id.btn_toolbar_add));
        Host.tap(Host.dialog().getWindow().getDecorView(), "添加共享设备");
        // Waits up to 5000 ms for the capture screen to start; the returned Intent is the one
        // receiveResult answers.
        Intent scan = Host.waitForStartedActivity(5000);
        assertEquals(QRCodeCaptureActivity.class.getName(), scan.getComponent().getClassName());
        return scan;
    }

    @Test
    public void scannedShareCodeBindsTheHeaterAsShared() throws Exception {
        // Seeds a heater owned by the first account; the returned id must be the first field of
        // the share code.
        String id = cloud.seedDevice("ACCF23000111", "13800000111");
        DevShareActivity share = Host.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DevShareActivity.class)
                .putExtra(DevShareActivity.EXTRA_DEV_ID, id).putExtra(DevShareActivity.EXTRA_DEV_NAME, "客厅热水器"));
        // The code is read from the rendered image, so the checks cover what a camera would see,
        // not only the extras the screen was given.
        String code = decode((ImageView) share.findViewById(R.id.iv_qrcode));
        String[] parts = code.split(";");
        assertEquals(id, parts[0]);
        assertEquals("客厅热水器", parts[1]);
        // The third field is a time in seconds; 60 s of slack keeps the check stable on a slow
        // run, e.g. a code stamped at t and checked at t+3 passes.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(parts[2])) < 60);

        // A different account logs in, so the bind below makes it a shared user rather than the
        // owner.
        final Activity main = Host.toMain("13800000112", "secret1");
        shadowOf(main).receiveResult(scan(main), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        assertTrue(Host.awaitDialog("是否要添加设备\"客厅热水器\""));
        Host.tap(Host.dialog().getWindow().getDecorView(), "确认");
        assertTrue(Host.awaitDialog("绑定成功"));
        assertTrue(cloud.device("ACCF23000111").shared.contains("13800000112"));
        // The panel pager reaches one page once the bound heater arrives in the device list; this
        // happens asynchronously, so it is polled for up to 10 s.
        assertTrue(Host.await(new Host.Condition() {
            @Override
            public boolean met() {
                return ((ViewPager) main.findViewById(R.id.vp_panel)).getAdapter().getCount() == 1;
            }
        }, 10000));
    }

    @Test
    public void expiredOrMalformedCodesAreRefused() throws Exception {
        String id = cloud.seedDevice("ACCF23000113", "13800000113");
        Activity main = Host.toMain("13800000114", "secret1");
        // Stamped 301 seconds in the past; the expected toast is the expiry one, so this code
        // passes the format check and is refused for its age.
        long old = System.currentTimeMillis() / 1000 - 301;
        shadowOf(main).receiveResult(scan(main), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", id + ";热水器;" + old));
        assertEquals("二维码已过期，请重新生成", ShadowToast.getTextOfLatestToast());
        // Same fields but a time that is not a number, so it must get the format message, not the
        // expiry one.
        shadowOf(main).receiveResult(scan(main), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", id + ";热水器;昨天"));
        assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
        // A text with no semicolon-separated fields at all, refused with the same format message.
        shadowOf(main).receiveResult(scan(main), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://example.com"));
        assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
        // None of the three refused scans may have bound the heater.
        assertTrue(cloud.device("ACCF23000113").shared.isEmpty());
    }
}
