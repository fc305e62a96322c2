/*
 * Holds a bitmap, a text label and a click listener as public fields, with no logic of its own.
 */
package cn.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/** 自定义一键分享界面的版权图标 */
public class CustomerLogo {
	public Bitmap logo;
	public String label;
	public View.OnClickListener listener;
}
