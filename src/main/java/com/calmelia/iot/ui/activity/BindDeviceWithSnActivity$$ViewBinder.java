/*
 * Wires the five views of the device-add layout into the activity's package-private fields, and
 * clears them again. bind looks up each id through the Finder, which requires the view to be
 * present, then casts it to the field's type. unbind nulls the same five fields so the activity no
 * longer holds the views.
 */
package com.calmelia.iot.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calmelia.iot.R;

public class BindDeviceWithSnActivity$$ViewBinder<T extends BindDeviceWithSnActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the target field in ButterKnife's exception if the id is
    // missing from the layout or the view cannot be cast.
    view = finder.findRequiredView(source, R.id.tv_step_1, "field 'tvStep1'");
    target.tvStep1 = finder.castView(view, R.id.tv_step_1, "field 'tvStep1'");
    view = finder.findRequiredView(source, R.id.tv_step_2, "field 'tvStep2'");
    target.tvStep2 = finder.castView(view, R.id.tv_step_2, "field 'tvStep2'");
    view = finder.findRequiredView(source, R.id.tv_step_3, "field 'tvStep3'");
    target.tvStep3 = finder.castView(view, R.id.tv_step_3, "field 'tvStep3'");
    view = finder.findRequiredView(source, R.id.fl_content, "field 'flContent'");
    target.flContent = finder.castView(view, R.id.fl_content, "field 'flContent'");
    view = finder.findRequiredView(source, R.id.ll_add_step, "field 'llAddStep'");
    target.llAddStep = finder.castView(view, R.id.ll_add_step, "field 'llAddStep'");
  }

  @Override public void unbind(T target) {
    target.tvStep1 = null;
    target.tvStep2 = null;
    target.tvStep3 = null;
    target.flContent = null;
    target.llAddStep = null;
  }
}
