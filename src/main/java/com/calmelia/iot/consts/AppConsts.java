/*
 * Holds the web addresses the app opens: the help pages, the shop and the download page. Each is
 * built by appending a path to one private host, so changing the host moves all of them.
 */
package com.calmelia.iot.consts;

/**
 * 应用使用的网页地址
 */
public final class AppConsts {
    private static final String HOST_WEB = "http://v3.devicecloud.example";

    public static final String URL_HELP = HOST_WEB + "/help/";
    public static final String URL_HELP_PRODUCT = HOST_WEB + "/help/product.html";
    public static final String URL_HELP_TROUBLE = HOST_WEB + "/help/trouble.html";
    public static final String URL_HELP_MAINTAIN = HOST_WEB + "/help/maintain.html";
    public static final String URL_HELP_SAFETY = HOST_WEB + "/help/safety.html";
    public static final String URL_SHOP_BUY = HOST_WEB + "/shop/";
    public static final String URL_DOWNLOAD_APK = HOST_WEB + "/download/";

    /**
     * The private constructor stops instances; the class only carries constants.
     */
    private AppConsts() {
    }
}
