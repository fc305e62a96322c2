/*
 * Wraps the SMSSDK verification-code service in one shared instance and reports outcomes as
 * EventBus events. initSMSSDK must run first: it initializes the SDK and registers a callback.
 * That callback copies each event, result and payload into a Message and sends it to a handler on
 * the main looper. The handler turns a completed code request into CaptchaReqEvent, a completed
 * submission into CaptchaSubmitEvent, and any other result into CaptchaErrorEvent with a cleaned
 * message. stopSMSSDK removes the callback stored by the last init.
 */
package com.calmelia.third.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.calmelia.third.sms.common.api.ISMSCaptchaHandler;
import com.calmelia.third.sms.common.event.CaptchaErrorEvent;
import com.calmelia.third.sms.common.event.CaptchaReqEvent;
import com.calmelia.third.sms.common.event.CaptchaSubmitEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSCaptchaHandler implements ISMSCaptchaHandler {
    public static final String DEBUG_TAG = "DEBUG_SHARESDK_SMS";
    private static SMSCaptchaHandler singleton;
    /**
     * Holds the callback registered in initSMSSDK, so stopSMSSDK can unregister that same object.
     * It is null until init runs, and each init replaces it.
     */
    private EventHandler mEventHandler;
    /**
     * Created on the first SDK callback and reused after that. It is bound to the main looper, so
     * posted events always reach subscribers on the main thread.
     */
    private Handler mSMSSDKHandler;

    public static SMSCaptchaHandler getInstance() {
        if (singleton == null) {
            singleton = new SMSCaptchaHandler();
        }

        return singleton;
    }

    private SMSCaptchaHandler() {
    }

    @Override
    public void initSMSSDK(Context context, String appKey, String appSecret) {
        SMSSDK.initSDK(context, appKey, appSecret);
        mEventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                if (mSMSSDKHandler == null) {
                    mSMSSDKHandler = new SMSHandler();
                }
                mSMSSDKHandler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(mEventHandler);
    }

    @Override
    public void stopSMSSDK() {
        // Passes whatever callback the most recent initSMSSDK stored. Before any init, this is
        // null.
        SMSSDK.unregisterEventHandler(mEventHandler);
    }

    @Override
    public void getSMSCaptcha(String phoneNum) {
        // Every request, voice request and submission below sends the fixed "86" as the first
        // argument, followed by the number as given.
        SMSSDK.getVerificationCode("86", phoneNum);
    }

    @Override
    public void getVoiceVerifyCode(String phoneNum) {
        SMSSDK.getVoiceVerifyCode("86", phoneNum);
    }

    @Override
    public void submitCaptcha(String phoneNum, String captcha) {
        SMSSDK.submitVerificationCode("86", phoneNum, captcha);
    }

    private static class SMSHandler extends Handler {
        public SMSHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            int event = msg.arg1;// 事件类型
            int result = msg.arg2;// 事件结果(-1为成功)
            Object data = msg.obj;// 事件处理的返回值
            // Any result other than RESULT_COMPLETE goes to the failure branch. Completed events
            // of other types post nothing at all.
            if (result == SMSSDK.RESULT_COMPLETE) {// 事件成功完成
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE
                        || event == SMSSDK.EVENT_GET_VOICE_VERIFICATION_CODE) {// 请求验证码
                    Log.w(DEBUG_TAG, "向ShareSDK请求验证码成功");
                    EventBus.getDefault().post(new CaptchaReqEvent());
                } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码
                    Log.w(DEBUG_TAG, "ShareSDK校验验证码成功");
                    // Forwards the SDK's returned data unchanged as the event payload.
                    EventBus.getDefault().post(new CaptchaSubmitEvent(data));
                }
            } else {// 事件失败
                ((Throwable) data).printStackTrace();
                Throwable throwable = (Throwable) data;

                try {
                    // The error message is parsed as JSON and its "detail" field is used. If the
                    // text is not JSON, or detail is missing or empty, a generic error is posted
                    // instead; a null message is read as the text "null", which is not an object.
                    String msgErrMessage = new JSONObject(String.valueOf(throwable.getMessage())).optString("detail");
                    if (!TextUtils.isEmpty(msgErrMessage)) {
                        Log.w(DEBUG_TAG, "ShareSDK报错: " + msgErrMessage);
                        // Removes every bracketed part using REGULAR_MATCH_BRACKET before the text
                        // reaches subscribers.
                        msgErrMessage = msgErrMessage.replaceAll(REGULAR_MATCH_BRACKET, "");
                        EventBus.getDefault().post(new CaptchaErrorEvent(msgErrMessage));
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
     * Matches an opening bracket, either ASCII ( [ { or full-width （ 【, up to the nearest closing
     * one. The brackets need not form a pair. For example, "Code wrong (468)" becomes "Code wrong
     * " with its trailing space kept, and "a[x)b" becomes "ab". Text with no closing bracket is
     * left unchanged.
     */
    public static final String REGULAR_MATCH_BRACKET = "[\\(\\[\\{（【].*?[\\)\\]\\}）】]";
}
