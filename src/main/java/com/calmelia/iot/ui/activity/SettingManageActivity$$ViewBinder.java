/*
 * Uses Butter Knife to bind the view fields of SettingManageActivity by resource id and to route
 * clicks on the PM value text to onPmClick. bind looks up each required view, casts it to the
 * field's type and assigns it. unbind clears the same six fields, so code in the activity that
 * runs later must allow for null views.
 */
package com.calmelia.iot.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmelia.iot.R;

public class SettingManageActivity$$ViewBinder<T extends com.calmelia.iot.ui.activity.SettingManageActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // so every bound view must exist.
    view = finder.findRequiredView(source, R.id.tb_filter, "field 'tbFilter'");
    target.tbFilter = finder.castView(view, R.id.tb_filter, "field 'tbFilter'");
    view = finder.findRequiredView(source, R.id.tb_pm_alarm, "field 'tbPmAlarm'");
    target.tbPmAlarm = finder.castView(view, R.id.tb_pm_alarm, "field 'tbPmAlarm'");
    view = finder.findRequiredView(source, R.id.rl_filter, "field 'rlFilter'");
    target.rlFilter = finder.castView(view, R.id.rl_filter, "field 'rlFilter'");
    view = finder.findRequiredView(source, R.id.rl_pm_alarm, "field 'rlPmAlarm'");
    target.rlPmAlarm = finder.castView(view, R.id.rl_pm_alarm, "field 'rlPmAlarm'");
    view = finder.findRequiredView(source, R.id.rl_pm_value, "field 'rlPmValue'");
    target.rlPmValue = finder.castView(view, R.id.rl_pm_value, "field 'rlPmValue'");
    view = finder.findRequiredView(source, R.id.tv_pm_value, "field 'tvPmValue' and method 'onPmClick'");
    target.tvPmValue = finder.castView(view, R.id.tv_pm_value, "field 'tvPmValue'");
    // The debouncing listener drops rapid repeat clicks, so a fast double tap opens the value
    // dialog only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onPmClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields releases the views; the activity's null check on tbFilter relies on this.
    target.tbFilter = null;
    target.tbPmAlarm = null;
    target.rlFilter = null;
    target.rlPmAlarm = null;
    target.rlPmValue = null;
    target.tvPmValue = null;
  }
}
