/*
 * Binds the period editor's toggle, its row, the temperature text and the temperature row to the
 * activity's fields by resource id, and makes the temperature row open the picker through
 * onTemperatureClick.
 */
package com.calmelia.iot.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmelia.iot.R;
import com.zcw.togglebutton.ToggleButton;

public class ModeCustomEditActivity$$ViewBinder<T extends ModeCustomEditActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tb_mode_open, "field 'mTbModeOpen'");
    target.mTbModeOpen = finder.castView(view, R.id.tb_mode_open, "field 'mTbModeOpen'");
    view = finder.findRequiredView(source, R.id.rl_mode_open, "field 'mRlModeOpen'");
    target.mRlModeOpen = finder.castView(view, R.id.rl_mode_open, "field 'mRlModeOpen'");
    view = finder.findRequiredView(source, R.id.tv_temperature, "field 'mTvTemperature'");
    target.mTvTemperature = finder.castView(view, R.id.tv_temperature, "field 'mTvTemperature'");
    // The lookup message names both the field and the click method, so a missing row is reported
    // against both uses.
    view = finder.findRequiredView(source, R.id.rl_temperature, "field 'mRlTemperature' and method 'onTemperatureClick'");
    target.mRlTemperature = finder.castView(view, R.id.rl_temperature, "field 'mRlTemperature'");
    // Debounced so that a quick double tap on the row does not open the picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onTemperatureClick();
      }
    });
  }

  /**
   * Clears the four fields bind set; the row's click listener stays on the view.
   */
  @Override public void unbind(T target) {
    target.mTbModeOpen = null;
    target.mRlModeOpen = null;
    target.mTvTemperature = null;
    target.mRlTemperature = null;
  }
}
