package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the share service's one-key share page (an outside service that posts to social
 * platforms): show() opens a plain dialog with the share's title, text and link.
 */
public class OnekeyShare {

    private String mTitle;
    private String mText;
    private String mUrl;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        mText = text;
    }

    /**
     * The share page of the real OnekeyShare sends the image set here with the share, but this
     * stub drops it, as it drops the music, video, comment and site settings.
     */
    public void setImageUrl(String imageUrl) {
    }

    public void setImagePath(String imagePath) {
    }

    public void setImageArray(String[] images) {
    }

    public void setMusicUrl(String musicUrl) {
    }

    public void setVideoUrl(String videoUrl) {
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setSilent(boolean silent) {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void show(Context context) {
        StringBuilder message = new StringBuilder();
        if (mText != null) {
            message.append(mText);
        }
        if (mUrl != null) {
            message.append(message.length() > 0 ? "\n" : "").append(mUrl);
        }
        new AlertDialog.Builder(context)
                .setTitle(mTitle)
                .setMessage(message)
                .setPositiveButton("关闭", null)
                .show();
    }
}
