/*
 * Implements ISocialApi on top of ShareSDK and is reached through a single instance returned by
 * getInstance. init starts the SDK with the given context, and stop shuts it down. socialShare
 * copies each non-empty field of a share model onto a OnekeyShare builder. It then opens the share
 * dialog with the classic theme.
 */
package com.calmelia.third.social.provider;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.calmelia.third.social.common.api.ISocialApi;
import com.calmelia.third.social.common.model.SocialConfigModel;
import com.calmelia.third.social.common.model.SocialLoginModel;
import com.calmelia.third.social.common.model.SocialShareModel;

import java.util.ArrayList;
import java.util.List;

public class SocialHandler implements ISocialApi {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static SocialHandler mInstance = new SocialHandler();

    public static SocialHandler getInstance() {
        return mInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain a handler.
     */
    private SocialHandler() {
    }

    @Override
    public void init(Context context, SocialConfigModel configModel) {
        ShareSDK.initSDK(context);
    }

    @Override
    public void stop(Context context) {
        ShareSDK.stopSDK(context);
    }

    @Override
    public void socialLogin(Context context, SocialLoginModel socialLoginModel) {
    }

    @Override
    public void socialShare(Context context, SocialShareModel shareModel) {
        // A null model is ignored: nothing is built and no dialog is shown.
        if (shareModel != null) {
            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();

            // Each text field is copied only when it is neither null nor empty, so such fields
            // leave the builder's setting untouched.
            if (!TextUtils.isEmpty(shareModel.getTitle())) {
                oks.setTitle(shareModel.getTitle());
            }
            if (!TextUtils.isEmpty(shareModel.getTitleUrl())) {
                oks.setTitleUrl(shareModel.getTitleUrl());
            }
            if (!TextUtils.isEmpty(shareModel.getText())) {
                oks.setText(shareModel.getText());
            }
            // With exactly one image, its type decides between setImageUrl and setImagePath. Any
            // other type value, a null element, or an empty URL or URI sets no image.
            if (shareModel.getImages() != null && shareModel.getImages().length == 1) {
                if (shareModel.getImages()[0] != null) {
                    // 0: 网络图片, 1: 本地图片
                    switch (shareModel.getImages()[0].getType()) {
                        case 0:
                            if (!TextUtils.isEmpty(shareModel.getImages()[0].getUrl())) {
                                oks.setImageUrl(shareModel.getImages()[0].getUrl());
                            }
                            break;
                        case 1:
                            if (!TextUtils.isEmpty(shareModel.getImages()[0].getLocalUri())) {
                                oks.setImagePath(shareModel.getImages()[0].getLocalUri());
                            }
                            break;
                    }
                }
            } else if (shareModel.getImages() != null && shareModel.getImages().length > 1) {
                List<String> urlImgList = new ArrayList<>();
                for (int i = 0; i < shareModel.getImages().length; i++) {
                    if (shareModel.getImages()[i] != null && !TextUtils.isEmpty(shareModel.getImages()[i].getUrl())) {
                        urlImgList.add(shareModel.getImages()[i].getUrl());
                    }
                }
                // If no URL was collected, no image array is set at all.
                if (urlImgList.size() > 0) {
                    oks.setImageArray(urlImgList.toArray(new String[urlImgList.size()]));
                }
            }
            // Music and video each need a non-null object with a non-empty URL; otherwise that
            // field is skipped.
            if (shareModel.getMusic() != null && !TextUtils.isEmpty(shareModel.getMusic().getUrl())) {
                oks.setMusicUrl(shareModel.getMusic().getUrl());
            }
            if (shareModel.getVideo() != null && !TextUtils.isEmpty(shareModel.getVideo().getUrl())) {
                oks.setVideoUrl(shareModel.getVideo().getUrl());
            }
            if (!TextUtils.isEmpty(shareModel.getUrl())) {
                oks.setUrl(shareModel.getUrl());
            }
            if (!TextUtils.isEmpty(shareModel.getComment())) {
                oks.setComment(shareModel.getComment());
            }
            if (!TextUtils.isEmpty(shareModel.getSite())) {
                oks.setSite(shareModel.getSite());
            }
            if (!TextUtils.isEmpty(shareModel.getSiteUrl())) {
                oks.setSiteUrl(shareModel.getSiteUrl());
            }

            oks.setSilent(false);

            oks.setTheme(OnekeyShareTheme.CLASSIC);

            // The dialog is shown only after every field has been applied to the builder.
            oks.show(context);
        }
    }
}
