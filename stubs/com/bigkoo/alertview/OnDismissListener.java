package com.bigkoo.alertview;

/**
 * @see AlertView
 */
public interface OnDismissListener {
    void onDismiss(Object o);
}
