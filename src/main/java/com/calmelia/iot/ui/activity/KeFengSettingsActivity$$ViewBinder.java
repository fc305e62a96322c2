/*
 * Binds the eight view fields of the device settings screen and connects two rows to click
 * handlers. For the reset row and the time-correct row, bind also installs a
 * DebouncingOnClickListener that calls onResetClick or onTimeCorrectClick on the target. The other
 * views, including the location-correct row, get no listener here. unbind nulls the eight fields
 * but does not remove the listeners.
 */
package com.calmelia.iot.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmelia.iot.R;

public class KeFengSettingsActivity$$ViewBinder<T extends KeFengSettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    // The description mentions both the field and the method, so an error for a missing view names
    // everything that depends on it.
    view = finder.findRequiredView(source, R.id.rl_reset, "field 'rlReset' and method 'onResetClick'");
    target.rlReset = finder.castView(view, R.id.rl_reset, "field 'rlReset'");
    // The debouncing listener drops rapid repeat clicks, so a double tap does not send a command
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_loc_correct_hint, "field 'tvLocCorrectHint'");
    target.tvLocCorrectHint = finder.castView(view, R.id.tv_loc_correct_hint, "field 'tvLocCorrectHint'");
    view = finder.findRequiredView(source, R.id.tv_loc_correct, "field 'tvLocCorrect'");
    target.tvLocCorrect = finder.castView(view, R.id.tv_loc_correct, "field 'tvLocCorrect'");
    view = finder.findRequiredView(source, R.id.rl_loc_correct, "field 'rlLocCorrect'");
    target.rlLocCorrect = finder.castView(view, R.id.rl_loc_correct, "field 'rlLocCorrect'");
    view = finder.findRequiredView(source, R.id.tv_time_correct_hint, "field 'tvTimeCorrectHint'");
    target.tvTimeCorrectHint = finder.castView(view, R.id.tv_time_correct_hint, "field 'tvTimeCorrectHint'");
    view = finder.findRequiredView(source, R.id.tv_time_correct, "field 'tvTimeCorrect'");
    target.tvTimeCorrect = finder.castView(view, R.id.tv_time_correct, "field 'tvTimeCorrect'");
    // Like the reset row, this row is both assigned to a field and wired to a click handler.
    view = finder.findRequiredView(source, R.id.rl_time_correct, "field 'rlTimeCorrect' and method 'onTimeCorrectClick'");
    target.rlTimeCorrect = finder.castView(view, R.id.rl_time_correct, "field 'rlTimeCorrect'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeCorrectClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only fields are cleared here; the same eight that bind assigns.
    target.toolbar = null;
    target.rlReset = null;
    target.tvLocCorrectHint = null;
    target.tvLocCorrect = null;
    target.rlLocCorrect = null;
    target.tvTimeCorrectHint = null;
    target.tvTimeCorrect = null;
    target.rlTimeCorrect = null;
  }
}
