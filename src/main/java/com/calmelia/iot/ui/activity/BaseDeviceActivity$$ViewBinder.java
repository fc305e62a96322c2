/*
 * Wires the activity's loading overlay: bind looks up the required view with id rl_main_loading
 * through the Finder and casts it into target.rlMainLoading, and unbind sets that field back to
 * null.
 */
package com.calmelia.iot.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.calmelia.iot.R;

public class BaseDeviceActivity$$ViewBinder<T extends BaseDeviceActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_main_loading, "field 'rlMainLoading'");
    target.rlMainLoading = finder.castView(view, R.id.rl_main_loading, "field 'rlMainLoading'");
  }

  @Override
  public void unbind(T target) {
    target.rlMainLoading = null;
  }
}
