/*
 * Carries the content of one share: title and link, body text, page address, comment, source site
 * and its address, images, and music or video. Title through images are read and written through
 * plain getters and setters.
 */
package com.calmelia.third.social.common.model;

/**
 * 一次分享的内容
 */
public class SocialShareModel {
    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String comment;
    private String site;
    private String siteUrl;
    /**
     * The setter keeps the caller's array itself rather than a copy, so later changes to that
     * array show up here.
     */
    private ShareImage[] images;
    /**
     * Music and video have getters only, and no method in this class assigns them.
     */
    private ShareMedia music;
    private ShareMedia video;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public ShareImage[] getImages() {
        return images;
    }

    public void setImages(ShareImage[] images) {
        this.images = images;
    }

    public ShareMedia getMusic() {
        return music;
    }

    public ShareMedia getVideo() {
        return video;
    }
}
