/*
 * Looks up the view with id cpl_dev_panel in the fragment's inflated layout, casts it to the
 * cplDevPanel field's type and stores it; unbind resets that field to null.
 */
package com.calmelia.iot.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.calmelia.iot.R;
import com.calmelia.iot.ui.widget.CirclePanelLayout;

public class BaseMainPanelLayoutFragment$$ViewBinder<T extends BaseMainPanelLayoutFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cpl_dev_panel, "field 'cplDevPanel'");
    target.cplDevPanel = finder.castView(view, R.id.cpl_dev_panel, "field 'cplDevPanel'");
  }

  @Override public void unbind(T target) {
    target.cplDevPanel = null;
  }
}
