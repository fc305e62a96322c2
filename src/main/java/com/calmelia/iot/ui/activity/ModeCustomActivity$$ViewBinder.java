/*
 * Binds the custom-mode screen's four views to the activity's fields by resource id, and makes the
 * add-period button call the activity's onAddPeriodClick; unbind clears the same fields.
 */
package com.calmelia.iot.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmelia.iot.R;

public class ModeCustomActivity$$ViewBinder<T extends ModeCustomActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_weak_day, "field 'tvWeakDay'");
    target.tvWeakDay = finder.castView(view, R.id.tv_weak_day, "field 'tvWeakDay'");
    view = finder.findRequiredView(source, R.id.rv_mode_list, "field 'rvModeList'");
    target.rvModeList = finder.castView(view, R.id.rv_mode_list, "field 'rvModeList'");
    // The message names both the field and the click method, so a missing button is reported
    // against both uses.
    view = finder.findRequiredView(source, R.id.btn_add_period, "field 'btnAddPeriod' and method 'onAddPeriodClick'");
    target.btnAddPeriod = finder.castView(view, R.id.btn_add_period, "field 'btnAddPeriod'");
    // The debouncing listener collapses rapid repeated taps, so one burst opens the editor once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onAddPeriodClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_week_day, "field 'rlWeekDay'");
    target.rlWeekDay = finder.castView(view, R.id.rl_week_day, "field 'rlWeekDay'");
  }

  /**
   * Clears exactly the fields bind set; the click listener stays attached to the view itself.
   */
  @Override public void unbind(T target) {
    target.tvWeakDay = null;
    target.rvModeList = null;
    target.btnAddPeriod = null;
    target.rlWeekDay = null;
  }
}
