/*
 * Looks up the share count label and the share list view in a root view by resource id and casts
 * each one into the matching field of a ManageShareListFragment. Unbinding sets both fields back
 * to null, and the fragment's reply callback checks those fields for null.
 */
package com.calmelia.iot.ui.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calmelia.iot.R;

public class ManageShareListFragment$$ViewBinder<T extends com.calmelia.iot.ui.fragment.ManageShareListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, so a layout
    // without tv_share_count stops binding here.
    view = finder.findRequiredView(source, R.id.tv_share_count, "field 'tvShareCount'");
    target.tvShareCount = finder.castView(view, R.id.tv_share_count, "field 'tvShareCount'");
    view = finder.findRequiredView(source, R.id.lv_share_manage, "field 'lvShareManage'");
    target.lvShareManage = finder.castView(view, R.id.lv_share_manage, "field 'lvShareManage'");
  }

  @Override
  public void unbind(T target) {
    target.tvShareCount = null;
    target.lvShareManage = null;
  }
}
