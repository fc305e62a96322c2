package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Local replacement for the percent-support library's layout, which no registry serves: a plain
 * RelativeLayout, as the code only uses it as one.
 */
public class PercentRelativeLayout extends RelativeLayout {

    /**
     * Percent attributes on children are ignored.
     */
    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
