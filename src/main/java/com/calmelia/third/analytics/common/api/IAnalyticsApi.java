/*
 * Contract for analytics back ends, driven from app start, app stop and activity lifecycle
 * callbacks.
 */
package com.calmelia.third.analytics.common.api;

import android.app.Activity;
import android.content.Context;

public interface IAnalyticsApi {
    void init(Context context);
    void stop(Context context);
    void activityResume(Activity activity);
    void activityPause(Activity activity);
}
