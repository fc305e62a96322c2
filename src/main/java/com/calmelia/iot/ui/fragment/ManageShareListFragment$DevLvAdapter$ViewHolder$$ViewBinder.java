/*
 * Fills one share row's holder with its user name label and unbind button, found by id in the
 * inflated row and cast to each field's type. Unbinding clears both fields.
 */
package com.calmelia.iot.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calmelia.iot.R;

public class ManageShareListFragment$DevLvAdapter$ViewHolder$$ViewBinder<T extends com.calmelia.iot.ui.fragment.ManageShareListFragment.DevLvAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error raised when item_share_user lacks this
    // id.
    view = finder.findRequiredView(source, R.id.tv_usr_name, "field 'tvUsrName'");
    target.tvUsrName = finder.castView(view, R.id.tv_usr_name, "field 'tvUsrName'");
    view = finder.findRequiredView(source, R.id.btn_unbind, "field 'btnUnbind'");
    target.btnUnbind = finder.castView(view, R.id.btn_unbind, "field 'btnUnbind'");
  }

  @Override
  public void unbind(T target) {
    target.tvUsrName = null;
    target.btnUnbind = null;
  }
}
