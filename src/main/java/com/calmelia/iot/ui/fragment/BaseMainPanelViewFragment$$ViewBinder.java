/*
 * Looks up the view with id cpv_dev_panel in the fragment's inflated layout, casts it to the
 * cpvDevPanel field's type and stores it; unbind resets that field to null.
 */
package com.calmelia.iot.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.calmelia.iot.R;
import com.calmelia.iot.ui.widget.CirclePanelView;

public class BaseMainPanelViewFragment$$ViewBinder<T extends BaseMainPanelViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cpv_dev_panel, "field 'cpvDevPanel'");
    target.cpvDevPanel = finder.castView(view, R.id.cpv_dev_panel, "field 'cpvDevPanel'");
  }

  @Override public void unbind(T target) {
    target.cpvDevPanel = null;
  }
}
