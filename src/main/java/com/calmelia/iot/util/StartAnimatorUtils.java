/*
 * Starts a looping pulse on a view: scale grows from 1 to 1.5 while alpha fades in and back out,
 * all three over 1200 ms and repeating forever. The caller keeps the returned set and passes it to
 * stopAnimation to end the loop.
 */
package com.calmelia.iot.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

public class StartAnimatorUtils {
    public static AnimatorSet startWaveAnimation(View view) {
        ObjectAnimator progressX = ObjectAnimator.ofFloat(view, "scaleX",
                1f, 1.5f);
        ObjectAnimator progressY = ObjectAnimator.ofFloat(view, "scaleY",
                1f, 1.5f);
        // The five alpha keyframes are spaced evenly, so each step takes about 300 ms of the 1200
        // ms cycle.
        ObjectAnimator progressAlpha = ObjectAnimator.ofFloat(view, "alpha",
                0f, 1f, 0.5f, 0.2f, 0f);

        // Repeat is set on each animator because AnimatorSet has no repeat count of its own; each
        // cycle restarts at scale 1 and alpha 0.
        progressX.setRepeatCount(ValueAnimator.INFINITE);
        progressY.setRepeatCount(ValueAnimator.INFINITE);
        progressAlpha.setRepeatCount(ValueAnimator.INFINITE);
        AnimatorSet prorgessAS = new AnimatorSet();
        progressX.setDuration(1200);
        progressY.setDuration(1200);
        progressAlpha.setDuration(1200);
        // with() chains all three to start at the same moment.
        prorgessAS.play(progressAlpha).with(progressX).with(progressY);
        prorgessAS.start();
        return prorgessAS;
    }

    public static void stopAnimation(AnimatorSet set) {
        // Cancelling the set stops all three child animators; a null set throws.
        set.cancel();
    }
}
