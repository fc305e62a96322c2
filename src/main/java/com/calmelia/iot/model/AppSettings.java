/*
 * Holds the app's own settings as one nullable flag with a getter and a setter.
 */
package com.calmelia.iot.model;

/**
 * 应用自身的设置
 */
public class AppSettings {
    /** 自动登录，null表示不修改 */
    private Boolean autoLogin;

    /**
     * Returns the boxed value, so a caller must check for null before unboxing it.
     */
    public Boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(Boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
