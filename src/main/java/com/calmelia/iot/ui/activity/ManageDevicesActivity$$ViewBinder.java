/*
 * Binds and releases the three views ManageDevicesActivity uses. bind looks up each view by id,
 * treats it as required through the finder, and casts it into the activity field. unbind sets the
 * same three fields back to null.
 */
package com.calmelia.iot.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.calmelia.iot.R;
import com.calmelia.iot.ui.widget.CustomToolbar;

public class ManageDevicesActivity$$ViewBinder<T extends ManageDevicesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the target field, and the finder uses it in its error when the
    // required view is absent.
    view = finder.findRequiredView(source, R.id.vg_dev_content, "field 'vgDevContent'");
    target.vgDevContent = finder.castView(view, R.id.vg_dev_content, "field 'vgDevContent'");
    view = finder.findRequiredView(source, R.id.root_dev_manage, "field 'rootDevManage'");
    target.rootDevManage = finder.castView(view, R.id.root_dev_manage, "field 'rootDevManage'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.vgDevContent = null;
    target.rootDevManage = null;
    target.toolbar = null;
  }
}
