/*
 * Sends a GET to a path built from "deviceSn", the app id held by the handler and the request
 * parameter. It maps the result code to null on success or an error string, and reads nothing from
 * the response body.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.consts.HttpConst;

import java.util.Map;

import org.json.JSONObject;

public class DevSnGet extends V1BaseMethod<String> {

    public static final String SPECIAL_URL_HEADER = "deviceSn";

    @Override
    public HttpConst.HttpMethod getHttpMethod() {
        return HttpConst.HttpMethod.GET;
    }

    @Override
    public String getSpecificUrl() {
        // With app id "a1" and parameter "SN9" the path is "deviceSn/a1/SN9".
        return SPECIAL_URL_HEADER + "/" + getHttpApiHandler().getAppId() + "/" + getReqParam();
    }

    @Override
    public String handleJsonResult(String respCode, JSONObject respJson, Map<String, Object> extras) {
        String retErrMsg;
        // BAD_PARAM has no case, so it falls through to the default message, the same text
        // SERV_FAILED gets.
        switch (respCode) {
            case V1HttpApiHandler.VALUE_RET_SUCCESS:
                retErrMsg = null;
                break;

            case V1HttpApiHandler.VALUE_RET_NOT_FOUND:
                retErrMsg = getResString(R.string.dev_err_sn_not_exist);
                break;

            case V1HttpApiHandler.VALUE_RET_SERV_FAILED:
                retErrMsg = getResString(R.string.http_err_default);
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
