package com.calmelia.third.social.common.api;

import android.content.Context;

import com.calmelia.third.social.common.model.SocialConfigModel;
import com.calmelia.third.social.common.model.SocialLoginModel;
import com.calmelia.third.social.common.model.SocialShareModel;

/**
 * Contract for a third-party social channel: init before login or share, and stop when done. Each
 * call takes a Context, so callers supply one.
 */
public interface ISocialApi {

    /**
     * 初始化渠道参数
     *
     * @param context      application context
     */
    void init(Context context, SocialConfigModel configModel);

    /**
     * 停止渠道
     */
    void stop(Context context);

    /**
     * 第三方登录
     *
     * @param socialLoginModel 登录请求参数
     */
    void socialLogin(Context context, SocialLoginModel socialLoginModel);

    /**
     * 第三方分享
     *
     * @param context        application context
     * @param socialShareModel 分享的参数模型
     */
    void socialShare(Context context, SocialShareModel socialShareModel);
}
