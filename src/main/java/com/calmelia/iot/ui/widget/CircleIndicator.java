/*
 * Draws one round dot per page of a ViewPager and colours the dot of the current page.
 * setViewPager rebuilds the dots and moves the page listener from the old pager to the new one.
 * After that, the listener recolours the dots on each page change.
 */
package com.calmelia.iot.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * ViewPager的页码圆点，当前页为实心主题色
 */
public class CircleIndicator extends LinearLayout {

    /**
     * ARGB colours: an opaque one for the current page and a partly transparent white, alpha 0x88,
     * for the others.
     */
    private static final int COLOR_SELECTED = 0xFFFF7043;
    private static final int COLOR_NORMAL = 0x88FFFFFF;

    private ViewPager mViewPager;
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
    };

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Shows one dot per page of the pager's adapter; call again when the page count changes.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // Unregisters from the previous pager first, so it no longer recolours these dots.
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        // Old dots are removed before the checks, so a null pager or adapter leaves no dots and no
        // listener.
        removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        // 8dp in pixels. At density 2.0 each dot is 16px with an 8px margin on each side, so
        // neighbouring dots sit 16px apart.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            View dot = new View(getContext());
            // Each dot gets its own GradientDrawable, so selectDot can recolour one dot without
            // affecting the others.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, lp);
        }
        viewPager.addOnPageChangeListener(mPageListener);
        // Colours the page shown now, because onPageSelected fires only on later changes.
        selectDot(viewPager.getCurrentItem());
    }

    private void selectDot(int position) {
        // The cast depends on every child being a dot built by setViewPager. A position outside
        // the range leaves every dot in the normal colour.
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
