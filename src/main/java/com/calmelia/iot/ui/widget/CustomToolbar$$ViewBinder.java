/*
 * Binds the seven view fields of a CustomToolbar by looking up each id under the given source and
 * casting it to the field type, then clears them in unbind. Each lookup is required, so
 * ButterKnife reports an error naming the field if the layout lacks that id. Only the back button
 * also gets a click handler, and bind must run after the toolbar layout has been inflated.
 */
package com.calmelia.iot.ui.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmelia.iot.R;

public class CustomToolbar$$ViewBinder<T extends CustomToolbar> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_toolbar_center, "field 'ivToolbarCenter'");
    target.ivToolbarCenter = finder.castView(view, R.id.iv_toolbar_center, "field 'ivToolbarCenter'");
    view = finder.findRequiredView(source, R.id.tv_toolbar_title, "field 'tvToolbarTitle'");
    target.tvToolbarTitle = finder.castView(view, R.id.tv_toolbar_title, "field 'tvToolbarTitle'");
    // The description names both the field and the onBackClick method, so a failed lookup reports
    // both as needing this view.
    view = finder.findRequiredView(source, R.id.btn_toolbar_back, "field 'btnToolbarBack' and method 'onBackClick'");
    target.btnToolbarBack = finder.castView(view, R.id.btn_toolbar_back, "field 'btnToolbarBack'");
    // The listener goes on the same view just stored in btnToolbarBack; ButterKnife's debouncing
    // listener ignores clicks that arrive while a previous click is still being dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_toolbar_menu, "field 'btnToolbarMenu'");
    target.btnToolbarMenu = finder.castView(view, R.id.btn_toolbar_menu, "field 'btnToolbarMenu'");
    view = finder.findRequiredView(source, R.id.btn_toolbar_add, "field 'btnToolbarAdd'");
    target.btnToolbarAdd = finder.castView(view, R.id.btn_toolbar_add, "field 'btnToolbarAdd'");
    view = finder.findRequiredView(source, R.id.btn_toolbar_share, "field 'btnToolbarShare'");
    target.btnToolbarShare = finder.castView(view, R.id.btn_toolbar_share, "field 'btnToolbarShare'");
    view = finder.findRequiredView(source, R.id.tv_toolbar_right, "field 'tvToolbarRight'");
    target.tvToolbarRight = finder.castView(view, R.id.tv_toolbar_right, "field 'tvToolbarRight'");
  }

  /**
   * Nulling each field drops the target's references to its child views.
   */
  @Override public void unbind(T target) {
    target.ivToolbarCenter = null;
    target.tvToolbarTitle = null;
    target.btnToolbarBack = null;
    target.btnToolbarMenu = null;
    target.btnToolbarAdd = null;
    target.btnToolbarShare = null;
    target.tvToolbarRight = null;
  }
}
