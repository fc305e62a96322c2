/*
 * Extends the parent binder so the parent's views are bound first. It then adds a notification
 * icon and a clickable notification row that calls onNotificationClick. unbind clears the parent's
 * fields and then these two.
 */
package com.calmelia.iot.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmelia.iot.R;

public class KeFengMoreActivity$$ViewBinder<T extends KeFengMoreActivity> extends MoreActivity$$ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The parent's bindings run first, so inherited fields are set before these extras are
        // bound.
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.iv_notification, "field 'ivNotification'");
        target.ivNotification = finder.castView(view, R.id.iv_notification, "field 'ivNotification'");
        view = finder.findRequiredView(source, R.id.rl_notification, "field 'rlNotification' and method 'onNotificationClick'");
        target.rlNotification = finder.castView(view, R.id.rl_notification, "field 'rlNotification'");
        ((View) view).setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onNotificationClick();
                }
            });
    }

    @Override
    public void unbind(T target) {
        // The parent fields are cleared through the parent's unbind before the two added ones.
        super.unbind(target);
        target.ivNotification = null;
        target.rlNotification = null;
    }
}
