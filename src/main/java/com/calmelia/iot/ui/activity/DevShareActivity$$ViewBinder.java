/*
 * Binds the QR code view of DevShareActivity: bind() looks up iv_qrcode as a required view and
 * casts it into ivQrcode, and unbind() sets that field back to null.
 */
package com.calmelia.iot.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.calmelia.iot.R;

public class DevShareActivity$$ViewBinder<T extends DevShareActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_qrcode, "field 'ivQrcode'");
    target.ivQrcode = finder.castView(view, R.id.iv_qrcode, "field 'ivQrcode'");
  }

  @Override public void unbind(T target) {
    target.ivQrcode = null;
  }
}
