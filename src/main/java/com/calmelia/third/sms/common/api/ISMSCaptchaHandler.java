/*
 * Contract for phone verification: initialize with app credentials, request a text or voice code,
 * submit it, then stop.
 */
package com.calmelia.third.sms.common.api;

import android.content.Context;

public interface ISMSCaptchaHandler {

    void initSMSSDK(Context context, String appkey, String appSecret);

    void stopSMSSDK();

    void getSMSCaptcha(String phoneNumber);

    void getVoiceVerifyCode(String phoneNumber);

    void submitCaptcha(String phoneNumber, String captcha);
}
