/*
 * Builds a share model for the app download link, with the app name, a formatted remark and the
 * launcher icon, and passes it to SocialHandler. The handler is initialised on every call before
 * the share is issued.
 */
package com.calmelia.iot.util;

import android.content.Context;

import com.calmelia.iot.R;
import com.calmelia.iot.consts.AppConsts;
import com.calmelia.third.social.common.model.ShareImage;
import com.calmelia.third.social.common.model.SocialShareModel;
import com.calmelia.third.social.provider.SocialHandler;

/**
 * app分享的辅助类
 */
public class ShareUtils {

    /**
     * @param context
     */
    public static void showShare(Context context) {
        //initialize sdk
        SocialHandler.getInstance().init(context, null);

        SocialShareModel shareModel = new SocialShareModel();

        //分享链接
        String url = AppConsts.URL_DOWNLOAD_APK;

        String appName = context.getString(R.string.app_name);

        // txt_share is a format string whose single placeholder takes the app name.
        String shareRemark = String.format(context.getString(R.string.txt_share), appName);

        String shareAll = shareRemark + "下载链接：" +url;

        //title
        shareModel.setTitle(appName);
        // The same download URL is used as title link, content URL and site URL.
        shareModel.setTitleUrl(url);
        shareModel.setText(shareRemark);

        //images
        ShareImage shareImage = new ShareImage();
        // The launcher icon is given by resource id rather than by file or bitmap.
        shareImage.setResId(R.mipmap.ic_launcher);
        // image type: resource id
        shareImage.setType(2);

        ShareImage[] shareImageArr = new ShareImage[]{shareImage};
        shareModel.setImages(shareImageArr);

        shareModel.setUrl(url);
        shareModel.setComment(shareRemark);

        shareModel.setSite(appName);
        shareModel.setSiteUrl(url);

        // Must follow the init call above, which prepares the handler with this context.
        SocialHandler.getInstance().socialShare(context, shareModel);
    }
}
