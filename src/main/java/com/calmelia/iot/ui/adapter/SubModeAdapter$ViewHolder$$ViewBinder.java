/*
 * Copies four views of a mode list row into the holder's fields and clears them again: bind looks
 * each one up by id in the source view and casts it to its field's type, and unbind sets every
 * field back to null.
 */
package com.calmelia.iot.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calmelia.iot.R;

public class SubModeAdapter$ViewHolder$$ViewBinder<T extends SubModeAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name only labels the failure raised when this id is not found in the row.
    view = finder.findRequiredView(source, R.id.iv_mode_choose, "field 'ivModeChoose'");
    target.ivModeChoose = finder.castView(view, R.id.iv_mode_choose, "field 'ivModeChoose'");
    view = finder.findRequiredView(source, R.id.tv_mode_name, "field 'tvModeName'");
    target.tvModeName = finder.castView(view, R.id.tv_mode_name, "field 'tvModeName'");
    view = finder.findRequiredView(source, R.id.iv_mode_more, "field 'ivModeMore'");
    target.ivModeMore = finder.castView(view, R.id.iv_mode_more, "field 'ivModeMore'");
    view = finder.findRequiredView(source, R.id.root_item_mode, "field 'rootItem'");
    target.rootItem = finder.castView(view, R.id.root_item_mode, "field 'rootItem'");
  }

  @Override public void unbind(T target) {
    target.ivModeChoose = null;
    target.tvModeName = null;
    target.ivModeMore = null;
    target.rootItem = null;
  }
}
