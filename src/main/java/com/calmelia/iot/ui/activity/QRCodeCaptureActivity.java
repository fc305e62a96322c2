package com.calmelia.iot.ui.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 扫描共享设备的二维码
 */
public class QRCodeCaptureActivity extends CaptureActivity {
}
