package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SMS captcha service (an outside service that sends text messages). It makes a
 * four-digit code per phone number and writes it to the log under the tag "SMSSDK", where the
 * person using the app reads it instead of a text message, then checks the code the app submits.
 * Results reach the registered EventHandlers as the service would report them: RESULT_COMPLETE
 * with the result data, or an error whose data is a Throwable with a JSON message.
 */
public class SMSSDK {
    public static final String TAG = "SMSSDK";

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int EVENT_GET_VOICE_VERIFICATION_CODE = 8;

    private static final List<EventHandler> sHandlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> sCodes = new HashMap<>();
    private static final SecureRandom sRandom = new SecureRandom();

    /**
     * This stub ignores appKey and appSecret; the real SMSSDK needs them to reach the service.
     */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null) {
            sHandlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        if (handler != null) {
            sHandlers.remove(handler);
        }
    }

    public static void getVerificationCode(String country, String phone) {
        sendCode(country, phone, EVENT_GET_VERIFICATION_CODE);
    }

    public static void getVoiceVerifyCode(String country, String phone) {
        // This stub places no call and only logs the code, where the real SMSSDK reads the code
        // out by phone.
        sendCode(country, phone, EVENT_GET_VOICE_VERIFICATION_CODE);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String expected;
        synchronized (sCodes) {
            expected = sCodes.get(country + phone);
            if (expected != null && expected.equals(code)) {
                sCodes.remove(country + phone);
            }
        }
        if (expected != null && expected.equals(code)) {
            Map<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new Throwable("{\"status\":468,\"detail\":\"验证码错误\"}"));
        }
    }

    private static void sendCode(String country, String phone, int event) {
        String code = String.format("%04d", sRandom.nextInt(10000));
        synchronized (sCodes) {
            sCodes.put(country + phone, code);
        }
        Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
        fire(event, RESULT_COMPLETE, true);
    }

    private static void fire(int event, int result, Object data) {
        for (EventHandler handler : sHandlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
