/*
 * Builds a POST to the "lockdevice" path whose form body carries the device id given as the
 * request parameter. It then turns the server's result code into a user-facing error string, with
 * null meaning success.
 */
package com.calmelia.iotsdk.http.v1;

import android.text.TextUtils;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.consts.HttpConst;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DevLockAdd extends V1BaseMethod<String> {

    public static final String SPECIAL_URL_HEADER = "lockdevice";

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
        String devId = getReqParam();
        // TextUtils.isEmpty covers both null and "", so a missing id yields an empty form rather
        // than a "deviceid" entry with no value.
        if (!TextUtils.isEmpty(devId)) {
            xFormMap.put("deviceid", devId);
        }
        return xFormMap;
    }

    @Override
    public String handleJsonResult(String respCode, JSONObject respJson, Map<String, Object> extras) {
        String retErrMsg;
        // Success returns null, and NOT_FOUND and BAD_PARAM get their own resource strings. Any
        // other code, including server failure or rate limiting, falls to the generic message.
        switch (respCode) {
            case V1HttpApiHandler.VALUE_RET_SUCCESS:
                retErrMsg = null;
                break;
            case V1HttpApiHandler.VALUE_RET_NOT_FOUND:
                retErrMsg = getResString(R.string.bind_err_not_exist);
                break;
            case V1HttpApiHandler.VALUE_RET_BAD_PARAM:
                retErrMsg = getResString(R.string.default_err_param);
                break;
            default:
                retErrMsg = getResString(R.string.http_err_default);
                break;
        }
        return retErrMsg;
    }

}
