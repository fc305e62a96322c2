/*
 * Describes a share image whose source field is chosen by type; type and resId can be set here,
 * while url and localUri can only be read.
 */
package com.calmelia.third.social.common.model;

/**
 * 分享的图片，type: 0 网络图片(url), 1 本地图片(localUri), 2 资源图片(resId)
 */
public class ShareImage {
    private int type;
    private String url;
    private String localUri;
    private int resId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalUri() {
        return localUri;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
