/*
 * Binds the required rv_mode_list view into the activity's rvModeList field and clears that field
 * again when the activity is unbound.
 */
package com.calmelia.iot.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public class ModeListActivity$$ViewBinder<T extends com.calmelia.iot.ui.activity.ModeListActivity> implements ButterKnife.ViewBinder<T> {
    @Override 
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;

        view = finder.findRequiredView(source, com.calmelia.iot.R.id.rv_mode_list, "field 'rvModeList'");
        target.rvModeList = finder.castView(view, com.calmelia.iot.R.id.rv_mode_list, "field 'rvModeList'");

    }

    @Override 
    public void unbind(T target) {

        // Dropping the reference lets the RecyclerView be released once the activity is unbound.
        target.rvModeList = null;

    }
}
