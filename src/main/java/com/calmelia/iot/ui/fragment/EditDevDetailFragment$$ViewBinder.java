/*
 * Wires EditDevDetailFragment's six view fields to views in its layout and sends taps on its three
 * buttons to the fragment's handler methods. bind finds each view by id, casts it to the field's
 * type and stores it, adding a click listener where a handler exists. unbind nulls the same six
 * fields. The fragment calls bind from onCreateView and unbind from onDestroyView.
 */
package com.calmelia.iot.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmelia.iot.R;

public class EditDevDetailFragment$$ViewBinder<T extends EditDevDetailFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The description string is what findRequiredView reports when the id is absent, so it names the
   * field and, for buttons, the handler that needs the view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_dev_name, "field 'edtDevName'");
    target.edtDevName = finder.castView(view, R.id.tv_dev_name, "field 'edtDevName'");
    view = finder.findRequiredView(source, R.id.tv_dev_address, "field 'tvDevAddress'");
    target.tvDevAddress = finder.castView(view, R.id.tv_dev_address, "field 'tvDevAddress'");
    view = finder.findRequiredView(source, R.id.tv_dev_lock, "field 'tvDevLock'");
    target.tvDevLock = finder.castView(view, R.id.tv_dev_lock, "field 'tvDevLock'");
    view = finder.findRequiredView(source, R.id.btn_dev_lock, "field 'btnDevLock' and method 'onLockClick'");
    target.btnDevLock = finder.castView(view, R.id.btn_dev_lock, "field 'btnDevLock'");
    // A DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap fires the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onLockClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_dev_try, "field 'btnDevCommit' and method 'onCommitClick'");
    target.btnDevCommit = finder.castView(view, R.id.btn_dev_try, "field 'btnDevCommit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onCommitClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_show_citychoose, "field 'btnShowCitychoose' and method 'onCitySelClick'");
    target.btnShowCitychoose = finder.castView(view, R.id.btn_show_citychoose, "field 'btnShowCitychoose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onCitySelClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.edtDevName = null;
    target.tvDevAddress = null;
    target.tvDevLock = null;
    target.btnDevLock = null;
    target.btnDevCommit = null;
    target.btnShowCitychoose = null;
  }
}
