/*
 * Shows a QR code that shares one device. The device id and name arrive as intent extras read in
 * setupData, and each onStart encodes them with the current time into a QR bitmap shown in the
 * bound image view.
 */
package com.calmelia.iot.ui.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import butterknife.Bind;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.Hashtable;

public class DevShareActivity extends BaseActivity {

    public static final String EXTRA_DEV_ID = "extra.dev.id";
    public static final String EXTRA_DEV_NAME = "extra.dev.name";

    @Bind(R.id.iv_qrcode) ImageView ivQrcode;

    private String devId;
    private String devName;

    private Bitmap qrcode;//二维码bitmap

    @Override protected int getLayoutResId() { return R.layout.activity_dev_share; }

    @Override protected void setupData() {
        devId = getIntent().getStringExtra(EXTRA_DEV_ID);
        devName = getIntent().getStringExtra(EXTRA_DEV_NAME);
    }

    @Override protected void onStart() {
        super.onStart();

        initQRCode();
    }

    private void initQRCode() {
        // 创建二维码图（Barcode = QRCode）
        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
        try {
            // Seconds since the epoch, cast to int, so each onStart produces a code with a fresh
            // time.
            int timestamp = (int) (System.currentTimeMillis() / 1000);
            // Fields are joined with semicolons; id "42", name "Lamp" and timestamp 1000 give
            // "42;Lamp;1000".
            String shareStr = String.format("%s;%s;%d", devId, devName, timestamp);
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // UTF-8 is set as the character set so non-ASCII device names encode correctly in the
            // 1200 by 1200 bitmap.
            qrcode = barcodeEncoder.encodeBitmap(shareStr, BarcodeFormat.QR_CODE, 1200, 1200, hints);
            ivQrcode.setImageBitmap(qrcode);
        } catch (WriterException e) {
            // On an encoding failure the stack trace is printed and the image view keeps whatever
            // it showed before.
            e.printStackTrace();
        }
    }
}
