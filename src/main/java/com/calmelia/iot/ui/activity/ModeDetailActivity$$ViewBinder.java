/*
 * Binds the views of ModeDetailActivity's layout to its fields and wires the edit row's click,
 * then clears those fields again on unbind. bind looks up each view by id as required and casts it
 * into the matching target field. The quoted strings name the field, or the field and method, that
 * each view is for. unbind nulls the same seven fields that bind set.
 */
package com.calmelia.iot.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmelia.iot.R;
import com.calmelia.iot.ui.widget.CustomToolbar;

public class ModeDetailActivity$$ViewBinder<T extends com.calmelia.iot.ui.activity.ModeDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_time_table, "field 'mRvTimeTable'");
    target.mRvTimeTable = finder.castView(view, R.id.rv_time_table, "field 'mRvTimeTable'");
    view = finder.findRequiredView(source, R.id.toolbar_mode, "field 'toolbarMode'");
    target.toolbarMode = finder.castView(view, R.id.toolbar_mode, "field 'toolbarMode'");
    view = finder.findRequiredView(source, R.id.ll_hint, "field 'mLlHint'");
    target.mLlHint = finder.castView(view, R.id.ll_hint, "field 'mLlHint'");
    // The edit row is both stored in a field and given a click listener, so its lookup names the
    // field and the method.
    view = finder.findRequiredView(source, R.id.rl_mode_edit, "field 'mRlModeEdit' and method 'onEditClick'");
    target.mRlModeEdit = finder.castView(view, R.id.rl_mode_edit, "field 'mRlModeEdit'");
    // DebouncingOnClickListener passes clicks on to doClick, which calls onEditClick on the bound
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_mode_time, "field 'mTvModeTime'");
    target.mTvModeTime = finder.castView(view, R.id.tv_mode_time, "field 'mTvModeTime'");
    view = finder.findRequiredView(source, R.id.tv_mode_temp, "field 'mTvModeTemp'");
    target.mTvModeTemp = finder.castView(view, R.id.tv_mode_temp, "field 'mTvModeTemp'");
    view = finder.findRequiredView(source, R.id.tv_mode_open, "field 'mTvModeOpen'");
    target.mTvModeOpen = finder.castView(view, R.id.tv_mode_open, "field 'mTvModeOpen'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every bound field drops the activity's references to its views; bind must run again
    // before the fields are used.
    target.mRvTimeTable = null;
    target.toolbarMode = null;
    target.mLlHint = null;
    target.mRlModeEdit = null;
    target.mTvModeTime = null;
    target.mTvModeTemp = null;
    target.mTvModeOpen = null;
  }
}
