/*
 * Sets a view's opacity, falling back to the background drawable's alpha before Honeycomb.
 */
package com.calmelia.iot.util;

import android.os.Build;
import android.view.View;

public class ViewUtils {
    public static void setAlpha(View view, float alpha) {
        if (view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                view.setAlpha(alpha);
            } else {
                if (view.getBackground() != null) {
                    // Maps 0 to 1 onto 0 to 255; 0.5 gives 127, since the cast truncates 127.5.
                    view.getBackground().setAlpha((int) (alpha * 255));
                }
            }
        }
    }
}
