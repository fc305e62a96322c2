package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Local replacement for the percent-support library's layout, which no registry serves: a plain
 * LinearLayout, as the code only uses it as one.
 */
public class PercentLinearLayout extends LinearLayout {

    /**
     * Percent attributes on children are ignored.
     */
    public PercentLinearLayout(Context context) {
        super(context);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
