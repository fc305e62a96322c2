/*
 * Sends a DELETE to unbindzhu/<device_id>, taking the device id as the string request parameter.
 * handleJsonResult changes no local state. It returns null on success and a localized message for
 * every other return code.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.consts.HttpConst;

import java.util.Map;

import org.json.JSONObject;

public class DevBindDelMaster extends V1BaseMethod<String> {

    /** API URL: unbindzhu/<device_id> */
    public static final String SPECIAL_URL_HEADER = "unbindzhu";

    @Override
    public HttpConst.HttpMethod getHttpMethod() {
        return HttpConst.HttpMethod.DELETE;
    }

    @Override
    public String getSpecificUrl() {
        // The id is appended unchanged, so "d7" gives unbindzhu/d7.
        String device_id = getReqParam();
        return SPECIAL_URL_HEADER + "/" + device_id;
    }

    @Override
    public String handleJsonResult(String respCode, JSONObject respJson, Map<String, Object> extras) {
        String errMsg = null;
        switch (respCode) {
            // On success there is no MQTT unsubscribe and no cache removal, unlike the
            // bind/<device_id> delete.
            case V1HttpApiHandler.VALUE_RET_SUCCESS:
                break;
            case V1HttpApiHandler.VALUE_RET_NOT_FOUND:
                errMsg = getResString(R.string.dev_err_not_exist);
                break;
            case V1HttpApiHandler.VALUE_RET_BAD_PARAM:
                errMsg = getResString(R.string.dev_err_param);
                break;
            case V1HttpApiHandler.VALUE_RET_SERV_FAILED:
                errMsg = getResString(R.string.dev_err_update);
                break;
            case V1HttpApiHandler.VALUE_RET_TOO_FAST:
                errMsg = getResString(R.string.comm_too_fast);
                break;
            default:
                errMsg = getResString(R.string.http_err_default);
                break;
        }
        return errMsg;
    }
}
