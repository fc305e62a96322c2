/*
 * Reuses the library's barcode CaptureActivity unchanged under an app-specific class.
 */
package com.calmelia.iot.ui.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

public class ZXingCaptureActivity extends CaptureActivity {
}
