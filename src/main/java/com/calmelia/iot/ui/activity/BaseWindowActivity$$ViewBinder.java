/*
 * Finds each of the window activity's views by resource id, casts it into the matching field and
 * attaches debounced click listeners to the add area, the menu area and the main control button;
 * unbind clears those same eight fields. Both bind and unbind call the parent binder first, so
 * fields declared in BaseDeviceActivity are handled before these.
 */
package com.calmelia.iot.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmelia.iot.R;
import com.calmelia.iot.ui.widget.CircleIndicator;
import com.zhy.android.percent.support.PercentRelativeLayout;

public class BaseWindowActivity$$ViewBinder<T extends BaseWindowActivity> extends BaseDeviceActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Parent binding must run first so the inherited fields are set before this subclass's views
    // are looked up.
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails if the id is absent from the inflated layout, and the quoted text
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.root_main, "field 'rootMain'");
    target.rootMain = finder.castView(view, R.id.root_main, "field 'rootMain'");
    view = finder.findRequiredView(source, R.id.ll_toolbar_add, "field 'llToolbarAdd' and method 'onAddClick'");
    target.llToolbarAdd = finder.castView(view, R.id.ll_toolbar_add, "field 'llToolbarAdd'");
    // The listener goes on the found view itself, and debouncing keeps a quick second tap from
    // running onAddClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_menu, "field 'btnMenu'");
    target.btnMenu = finder.castView(view, R.id.btn_menu, "field 'btnMenu'");
    view = finder.findRequiredView(source, R.id.ll_menu, "field 'llMenu' and method 'onMenuClick'");
    target.llMenu = finder.castView(view, R.id.ll_menu, "field 'llMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMenuClick();
      }
    });
    view = finder.findRequiredView(source, R.id.vp_dev_status, "field 'vpDevStatus'");
    target.vpDevStatus = finder.castView(view, R.id.vp_dev_status, "field 'vpDevStatus'");
    view = finder.findRequiredView(source, R.id.vp_dev_panel, "field 'vpDevPanel'");
    target.vpDevPanel = finder.castView(view, R.id.vp_dev_panel, "field 'vpDevPanel'");
    view = finder.findRequiredView(source, R.id.ci_pager_indicator, "field 'ciPagerIndicator'");
    target.ciPagerIndicator = finder.castView(view, R.id.ci_pager_indicator, "field 'ciPagerIndicator'");
    view = finder.findRequiredView(source, R.id.btn_main_control, "field 'btnMainControl' and method 'onMainCtrlClick'");
    target.btnMainControl = finder.castView(view, R.id.btn_main_control, "field 'btnMainControl'");
    // onMainCtrlClick branches on mCtrlBtnFlag, so one button toggles panel and status or shows
    // the offline or add alerts.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMainCtrlClick();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Clearing these fields after the views are gone leaves the activity holding no references to
    // them.
    target.rootMain = null;
    target.llToolbarAdd = null;
    target.btnMenu = null;
    target.llMenu = null;
    target.vpDevStatus = null;
    target.vpDevPanel = null;
    target.ciPagerIndicator = null;
    target.btnMainControl = null;
  }
}
