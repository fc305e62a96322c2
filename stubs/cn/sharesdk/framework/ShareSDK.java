package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the social share service's SDK (an outside service): nothing to start or stop, as
 * OnekeyShare shows the share itself.
 */
public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }
}
