package com.bigkoo.alertview;

/**
 * @see AlertView
 */
public interface OnItemClickListener {
    /**
     * @param o        the AlertView
     * @param position the index of the item, or -1 for cancel
     */
    void onItemClick(Object o, int position);
}
