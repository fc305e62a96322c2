/*
 * Holds the web address of one shared music or video item.
 */
package com.calmelia.third.social.common.model;

/**
 * 分享的音乐或视频
 */
public class ShareMedia {
    private String url;

    public String getUrl() {
        return url;
    }
}
