/*
 * Sends a POST to "feedback" whose form holds the app id, the app version name and the non-empty
 * text fields of a FeedbackJo, then maps the result code to an error string or null. The app id
 * comes from the HTTP handler and the version from CommUtils.getVerName on the method's context.
 * Both are filled on every call that has a FeedbackJo, not supplied by the caller.
 */
package com.calmelia.iotsdk.http.v1;

import android.text.TextUtils;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.FeedbackJo;
import com.calmelia.iotsdk.util.CommUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 反馈
 */
public class Feedback extends V1BaseMethod<FeedbackJo> {

    public static final String SPECIAL_URL_HEADER = "feedback";

    @Override
    public HttpConst.HttpMethod getHttpMethod() {
        return HttpConst.HttpMethod.POST;
    }

    @Override
    public String getSpecificUrl() {
        return SPECIAL_URL_HEADER;
    }

    @Override
    public Map<String, String> getXFormData() {
        Map<String, String> xFormMap = new HashMap<>();
        FeedbackJo feedbackJo = getReqParam();
        // A null FeedbackJo produces an empty form, without even the app id and version.
        if (feedbackJo != null) {
            xFormMap.put(V1HttpApiHandler.KEY_APP_ID, getHttpApiHandler().getAppId());
            xFormMap.put(V1HttpApiHandler.KEY_APP_VERSION, CommUtils.getVerName(getContext()));

            // Title, content and category are each optional; an empty or null one is left out
            // rather than sent as an empty field.
            if (!TextUtils.isEmpty(feedbackJo.title)) {
                xFormMap.put(V1HttpApiHandler.KEY_FEED_TITLE, feedbackJo.title);
            }
            if (!TextUtils.isEmpty(feedbackJo.content)) {
                xFormMap.put(V1HttpApiHandler.KEY_FEED_CONTENT, feedbackJo.content);
            }
            if (!TextUtils.isEmpty(feedbackJo.category)) {
                xFormMap.put(V1HttpApiHandler.KEY_FEED_CATEGORY, feedbackJo.category);
            }
        }
        return xFormMap;
    }

    @Override
    public String handleJsonResult(String respCode, JSONObject respJson, Map<String, Object> extras) {
        String retErrMsg;
        // NOT_FOUND maps to feedback_exist here, and SERV_FAILED to the registration
        // submit-failure text; BAD_PARAM gets the default message.
        switch (respCode) {
            case V1HttpApiHandler.VALUE_RET_SUCCESS:
                retErrMsg = null;
                break;

            case V1HttpApiHandler.VALUE_RET_SERV_FAILED:
                retErrMsg = getResString(R.string.reg_err_submit_fail);
                break;

            case V1HttpApiHandler.VALUE_RET_NOT_FOUND:
                retErrMsg = getResString(R.string.feedback_exist);
                break;

            case V1HttpApiHandler.VALUE_RET_TOO_FAST:
                retErrMsg = getResString(R.string.comm_too_fast);
                break;

            default:
                retErrMsg = getResString(R.string.http_err_default);
                break;
        }
        return retErrMsg;
    }
}
