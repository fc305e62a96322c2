/*
 * Adapts the analytics interface to MobclickAgent: init and stop do nothing, while activity resume
 * and pause calls are forwarded to MobclickAgent.
 */
package com.calmelia.lib.umeng.analytics;

import android.app.Activity;
import android.content.Context;

import com.calmelia.third.analytics.common.api.IAnalyticsApi;
import com.umeng.analytics.MobclickAgent;

// 不可混淆
public class AnalyticsHandler implements IAnalyticsApi {
    private static AnalyticsHandler singleton;

    /**
     * Creates the one shared instance lazily on the first call, and the private constructor stops
     * other code from making more.
     */
    public static AnalyticsHandler getInstance() {
        if (singleton == null) {
            singleton = new AnalyticsHandler();
        }

        return singleton;
    }

    private AnalyticsHandler() {
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void stop(Context context) {

    }

    @Override
    public void activityResume(Activity activity) {
        // Pair each activityResume with an activityPause for the same activity, so MobclickAgent
        // can time that page.
        MobclickAgent.onResume(activity);
    }

    @Override
    public void activityPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }
}
