/*
 * Reads the app's own manifest meta-data and version through the PackageManager. A failed package
 * lookup becomes null for meta-data, an empty version name, or version code 0.
 */
package com.calmelia.iotsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 应用信息相关的工具方法
 */
public class CommUtils {
    /** MANIFEST中云端应用ID的meta-data名称 */
    public static final String META_SKYWARE_APP_ID = "SKYWARE_APP_ID";
    /** MANIFEST中BUGLY KEY的meta-data名称 */
    public static final String META_BUGLY_APP_ID = "BUGLY_APPID";

    /**
     * Returns null when the manifest has no such entry.
     */
    public static String getSkywareAppId(Context context) {
        return getMetaData(context, META_SKYWARE_APP_ID);
    }

    /**
     * @return the key, or null when the manifest has none, which leaves crash collection off
     */
    public static String getBuglyAppId(Context context) {
        return getMetaData(context, META_BUGLY_APP_ID);
    }

    public static String getVerName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns an empty string, not null, when the package info cannot be read.
        return info != null ? info.versionName : "";
    }

    public static int getVerCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns zero when the package info cannot be read.
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 are enough to read the version fields, so no extra sections are requested.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A numeric value in the manifest arrives as a number, so the value is read as an Object.
     */
    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            Object value = metaData != null ? metaData.get(name) : null;
            // For example, an integer entry 12345 comes back as the string "12345", and an absent
            // entry gives null.
            return value != null ? String.valueOf(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
