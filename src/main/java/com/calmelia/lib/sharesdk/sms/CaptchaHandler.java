/*
 * Wraps the SMS SDK for phone verification using the fixed country code 86. initSMSSDK must run
 * first to initialize the SDK and register a listener; getSMSCaptcha, getVoiceVerifyCode and
 * submitCaptcha then send requests. Each SDK result is copied into a Message and passed to a
 * main-looper handler. That handler turns it into an EventBus post: a request event, a submit
 * event carrying the returned data, or an error event with a cleaned message. One lazily created
 * instance is shared through getInstance.
 */
package com.calmelia.lib.sharesdk.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.calmelia.third.sms.common.event.CaptchaErrorEvent;
import com.calmelia.third.sms.common.event.CaptchaReqEvent;
import com.calmelia.third.sms.common.event.CaptchaSubmitEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证处理
 */
public class CaptchaHandler {

    public static final String DEBUG_TAG = "DEBUG_SHARESDK_SMS";
    /**
     * 全半角的括号或 【】
     */
    public static final String REGULAR_MATCH_BRACKET = "[\\(\\[\\{（【].*?[\\)\\]\\}）】]";

    private Handler mSMSSDKHandler;//短信返回结果handler

    private EventHandler mEventHandler; //短信调用handler

    private CaptchaHandler() {
    }

    private static CaptchaHandler singleton;


    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static CaptchaHandler getInstance() {
        if (singleton == null) {
            singleton = new CaptchaHandler();
        }
        return singleton;
    }


    /**
     * 初始化短信SDK
     */
    public void initSMSSDK(Context context, String appKey, String appSecret) {
        // 初始化短信SDK
        SMSSDK.initSDK(context, appKey, appSecret);
        // 创建EventHandler对象
        mEventHandler = new EventHandler() {
            // Event and result go into arg1 and arg2 and the data into obj, so SMSHandler can
            // unpack them on the main thread.
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                // Created on the first callback and reused for every later result.
                if (mSMSSDKHandler == null) mSMSSDKHandler = new SMSHandler();
                mSMSSDKHandler.sendMessage(msg);
            }
        };
        // 注册监听器
        SMSSDK.registerEventHandler(mEventHandler);
    }

    /**
     * 停止处理短信SDK
     */
    public void stopSMSSDK() {
        // Pairs with initSMSSDK, removing the listener it registered.
        SMSSDK.unregisterEventHandler(mEventHandler);
    }

    private static class SMSHandler extends Handler {

        public SMSHandler() {
            // Bound to the main looper, so EventBus posts happen on the UI thread whichever thread
            // sent the message.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            // On success only the get-code and submit events post anything; any other completed
            // event is dropped.
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    Log.w(DEBUG_TAG, "向ShareSDK请求验证码成功");
                    EventBus.getDefault().post(new CaptchaReqEvent());
                } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    // 提交验证码成功
                    Log.w(DEBUG_TAG, "ShareSDK校验验证码成功");
                    EventBus.getDefault().post(new CaptchaSubmitEvent(data));
                }
            } else {
                // Any non-success result treats data as a Throwable; a different type would throw
                // ClassCastException here.
                Throwable throwable = (Throwable) data;
                throwable.printStackTrace();
                try {
                    // A message that is not valid JSON, or whose "detail" is missing or empty,
                    // ends in the generic error event.
                    JSONObject obj = new JSONObject(throwable.getMessage());
                    String des = obj.optString("detail");
                    if (!TextUtils.isEmpty(des)) {
                        Log.w(DEBUG_TAG, "ShareSDK报错: " + des);

                        // Removes each bracketed span, half- or full-width, matched non-greedily:
                        // "Code wrong (520)" becomes "Code wrong " with the trailing space kept.
                        des = des.replaceAll(REGULAR_MATCH_BRACKET, "");
                        EventBus.getDefault().post(new CaptchaErrorEvent(des));
                    } else {
                        EventBus.getDefault().post(new CaptchaErrorEvent("未知错误"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new CaptchaErrorEvent("未知错误"));

                }
            }
        }
    }

    /**
     * 发请求给sharesdk发送短信
     */
    public void getSMSCaptcha(String phoneNum) {
        // 请求验证码，国家代码用"86"
        SMSSDK.getVerificationCode("86", phoneNum);
    }

    /**
     * 让sharesdk打电话
     */
    public void getVoiceVerifyCode(String phoneNum) {
        // Uses the same fixed country code; the outcome arrives through the registered listener.
        SMSSDK.getVoiceVerifyCode("86", phoneNum);
    }

    /**
     * 提交验证码
     */
    public void submitCaptcha(String phoneNum, String captcha) {
        SMSSDK.submitVerificationCode("86", phoneNum, captcha);
    }

}
