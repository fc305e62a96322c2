/*
 * Connects the fragment's fields and click handlers to a view tree. bind looks up each required
 * view by id, stores it in the matching field of the target, and gives the five buttons a
 * debouncing click listener that calls the target's handler. unbind clears the same eight fields.
 * The fragment reaches these through ButterKnife.bind in onCreateView and ButterKnife.unbind in
 * onDestroyView.
 */
package com.calmelia.iot.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmelia.iot.R;

public class EditDevDetailNewFragment$$ViewBinder<T extends com.calmelia.iot.ui.fragment.EditDevDetailNewFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is absent from source. The quoted string names the field
   * and method for that error message, so a missing view in the layout fails at bind time rather
   * than on first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_dev_name, "field 'edtDevName'");
    target.edtDevName = finder.castView(view, R.id.tv_dev_name, "field 'edtDevName'");
    view = finder.findRequiredView(source, R.id.tv_dev_address, "field 'tvDevAddress'");
    target.tvDevAddress = finder.castView(view, R.id.tv_dev_address, "field 'tvDevAddress'");
    view = finder.findRequiredView(source, R.id.tv_dev_lock, "field 'tvDevLock'");
    target.tvDevLock = finder.castView(view, R.id.tv_dev_lock, "field 'tvDevLock'");
    // The field and the onLockClick listener are taken from the same view lookup, so the stored
    // button and the clickable one are always the same view.
    view = finder.findRequiredView(source, R.id.btn_dev_lock, "field 'btnDevLock' and method 'onLockClick'");
    target.btnDevLock = finder.castView(view, R.id.btn_dev_lock, "field 'btnDevLock'");
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap calls onLockClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLockClick();
      }
    });
    // The btn_dev_try id fills the field btnDevCommit and routes clicks to onTryClick.
    view = finder.findRequiredView(source, R.id.btn_dev_try, "field 'btnDevCommit' and method 'onTryClick'");
    target.btnDevCommit = finder.castView(view, R.id.btn_dev_try, "field 'btnDevCommit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTryClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_dev_add, "field 'btnDevAdd' and method 'onAddClick'");
    target.btnDevAdd = finder.castView(view, R.id.btn_dev_add, "field 'btnDevAdd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_dev_share, "field 'btnDevShare' and method 'onShareClick'");
    target.btnDevShare = finder.castView(view, R.id.btn_dev_share, "field 'btnDevShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShareClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_show_citychoose, "field 'btnShowCitychoose' and method 'onCitySelClick'");
    target.btnShowCitychoose = finder.castView(view, R.id.btn_show_citychoose, "field 'btnShowCitychoose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCitySelClick();
      }
    });
  }

  /**
   * Only the view fields are nulled; the listeners set in bind are not removed here.
   */
  @Override public void unbind(T target) {
    target.edtDevName = null;
    target.tvDevAddress = null;
    target.tvDevLock = null;
    target.btnDevLock = null;
    target.btnDevCommit = null;
    target.btnDevAdd = null;
    target.btnDevShare = null;
    target.btnShowCitychoose = null;
  }
}
