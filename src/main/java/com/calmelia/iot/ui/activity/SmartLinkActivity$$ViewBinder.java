/*
 * Wires the activity's content container from a view source into SmartLinkActivity.flContent on
 * bind, and clears that reference on unbind.
 */
package com.calmelia.iot.ui.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.calmelia.iot.R;

public class SmartLinkActivity$$ViewBinder<T extends SmartLinkActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with this field description in its message if fl_content is
        // absent from the source.
        view = finder.findRequiredView(source, R.id.fl_content, "field 'flContent'");
        target.flContent = finder.castView(view, R.id.fl_content, "field 'flContent'");
    }

    @Override public void unbind(T target) {
        target.flContent = null;
    }
}
