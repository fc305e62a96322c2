/*
 * Saves AppSettings to and reads them from the private "settings" preferences file; only the
 * auto-login flag is stored.
 */
package com.calmelia.iot.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calmelia.iot.model.AppSettings;

/**
 * 持久化存储相关操作
 */

public class PersistHelper {

    /**
     * 保存APP自定义的设置
     *
     * @param appSettings
     */
    public static void saveAppSettings(Context context, AppSettings appSettings) {
        // A null context or settings object makes the save a silent no-op.
        if (context == null || appSettings == null) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // 自动登录
        if (appSettings.isAutoLogin() != null) {
            // A null flag leaves whatever value was stored before.
            editor.putBoolean("auto_login", appSettings.isAutoLogin());
        }

        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Returns null only for a null context; auto_login reads as true when it was never saved.
     */
    public static AppSettings readAppSettings(Context context) {
        AppSettings appSettings = null;

        if (context != null) {
            appSettings = new AppSettings();
            SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            appSettings.setAutoLogin(prefs.getBoolean("auto_login", true));
        }

        return appSettings;
    }

}
