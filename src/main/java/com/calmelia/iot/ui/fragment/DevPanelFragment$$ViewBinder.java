/*
 * Connects each field of DevPanelFragment to its view in the inflated layout, looked up by
 * resource id and cast to the field's type. It also attaches a click listener to the season-mode
 * label that calls onSeasonModeClick. unbind clears the same fields again, so anything the
 * fragment runs later sees null instead of a detached view.
 */
package com.calmelia.iot.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmelia.iot.R;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.zhy.android.percent.support.PercentRelativeLayout;

public class DevPanelFragment$$ViewBinder<T extends DevPanelFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if the id is missing from the source layout, and the quoted
   * description names the field (and method) in that error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_temperature, "field 'tvTemperature'");
    target.tvTemperature = finder.castView(view, R.id.tv_temperature, "field 'tvTemperature'");
    view = finder.findRequiredView(source, R.id.progress_temp, "field 'progressTemp'");
    target.progressTemp = finder.castView(view, R.id.progress_temp, "field 'progressTemp'");
    view = finder.findRequiredView(source, R.id.tv_hot_water_temp, "field 'tvHotWaterTemp'");
    target.tvHotWaterTemp = finder.castView(view, R.id.tv_hot_water_temp, "field 'tvHotWaterTemp'");
    view = finder.findRequiredView(source, R.id.tv_water_press, "field 'tvWaterPress'");
    target.tvWaterPress = finder.castView(view, R.id.tv_water_press, "field 'tvWaterPress'");
    view = finder.findRequiredView(source, R.id.rl_temp_circle, "field 'rlTempCircle'");
    target.rlTempCircle = finder.castView(view, R.id.rl_temp_circle, "field 'rlTempCircle'");
    view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
    target.tvError = finder.castView(view, R.id.tv_error, "field 'tvError'");
    view = finder.findRequiredView(source, R.id.ll_water_pressure, "field 'llWaterPressure'");
    target.llWaterPressure = finder.castView(view, R.id.ll_water_pressure, "field 'llWaterPressure'");
    view = finder.findRequiredView(source, R.id.tv_season_mode, "field 'tvSeasonMode' and method 'onSeasonModeClick'");
    target.tvSeasonMode = finder.castView(view, R.id.tv_season_mode, "field 'tvSeasonMode'");
    // The debouncing listener drops a second tap that arrives before the first has been handled,
    // so a double tap does not send two opposite season commands.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSeasonModeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_dev_name, "field 'tvDevName'");
    target.tvDevName = finder.castView(view, R.id.tv_dev_name, "field 'tvDevName'");
  }

  /**
   * Each field set in bind is nulled here, and the fragment's timer callbacks stop themselves when
   * they find progressTemp null after this runs.
   */
  @Override public void unbind(T target) {
    target.tvTemperature = null;
    target.progressTemp = null;
    target.tvHotWaterTemp = null;
    target.tvWaterPress = null;
    target.rlTempCircle = null;
    target.tvError = null;
    target.llWaterPressure = null;
    target.tvSeasonMode = null;
    target.tvDevName = null;
  }
}
