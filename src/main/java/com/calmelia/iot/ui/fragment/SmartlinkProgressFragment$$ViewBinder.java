/*
 * Binds the smartlink progress screen's cancel button, root layout and donut progress circle into
 * SmartlinkProgressFragment, and routes cancel-button clicks to its onCancelClick.
 * DebouncingOnClickListener collapses rapid repeated taps so that cancel is handled once.
 * Unbinding clears the three fields, but the click listener stays attached to the button view.
 */
package com.calmelia.iot.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmelia.iot.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

public class SmartlinkProgressFragment$$ViewBinder<T extends com.calmelia.iot.ui.fragment.SmartlinkProgressFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method, so a layout without
    // btn_smartlink_cancel reports both in its binding error.
    view = finder.findRequiredView(source, R.id.btn_smartlink_cancel, "field 'btnSmartlinkCancel' and method 'onCancelClick'");
    target.btnSmartlinkCancel = finder.castView(view, R.id.btn_smartlink_cancel, "field 'btnSmartlinkCancel'");
    // The listener is set on the found view, so clicks still reach onCancelClick even though the
    // field is cast separately.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = finder.findRequiredView(source, R.id.root_smartlink_progress, "field 'rootSmartlinkProgress'");
    target.rootSmartlinkProgress = finder.castView(view, R.id.root_smartlink_progress, "field 'rootSmartlinkProgress'");
    view = finder.findRequiredView(source, R.id.progress_circle, "field 'progressCircle'");
    target.progressCircle = finder.castView(view, R.id.progress_circle, "field 'progressCircle'");
  }

  @Override
  public void unbind(T target) {
    target.btnSmartlinkCancel = null;
    target.rootSmartlinkProgress = null;
    target.progressCircle = null;
  }
}
