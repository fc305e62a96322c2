/*
 * Wires the views of a SnInputFragment's layout into its fields and sends clicks on the scan and
 * submit buttons to its handler methods. bind runs once the view exists, and unbind clears the
 * same four fields so the fragment keeps no view references after its view is gone.
 */
package com.calmelia.iot.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmelia.iot.R;

public class SnInputFragment$$ViewBinder<T extends com.calmelia.iot.ui.fragment.SnInputFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, so the layout must contain all four ids.
    view = finder.findRequiredView(source, R.id.edt_dev_sn, "field 'edtDevSn'");
    target.edtDevSn = finder.castView(view, R.id.edt_dev_sn, "field 'edtDevSn'");
    view = finder.findRequiredView(source, R.id.btn_scan_code, "field 'btnScanCode' and method 'onScanCodeClick'");
    target.btnScanCode = finder.castView(view, R.id.btn_scan_code, "field 'btnScanCode'");
    // The debouncing listener drops rapid repeat clicks, so a double tap does not start two scans
    // or two submits.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScanCodeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_hint_scan_code, "field 'tvHintScanCode'");
    target.tvHintScanCode = finder.castView(view, R.id.tv_hint_scan_code, "field 'tvHintScanCode'");
    view = finder.findRequiredView(source, R.id.btn_submit_sn, "field 'btnSubmitSn' and method 'onSubmitSnClick'");
    target.btnSubmitSn = finder.castView(view, R.id.btn_submit_sn, "field 'btnSubmitSn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubmitSnClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.edtDevSn = null;
    target.btnScanCode = null;
    target.tvHintScanCode = null;
    target.btnSubmitSn = null;
  }
}
