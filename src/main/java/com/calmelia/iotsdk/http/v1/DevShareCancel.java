/*
 * Issues a DELETE whose path is "falsebind/" followed by the request parameter, with no form body.
 * It maps the result code to null on success or to a resource error string otherwise.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.consts.HttpConst;

import java.util.Map;

import org.json.JSONObject;

public class DevShareCancel extends V1BaseMethod<String> {

    public static final String SPECIAL_URL_HEADER = "falsebind";

    @Override
    public HttpConst.HttpMethod getHttpMethod() {
        return HttpConst.HttpMethod.DELETE;
    }

    @Override
    public String getSpecificUrl() {
        String deviceIds = getReqParam();
        // The parameter is joined to the path as it is: "d1" gives "falsebind/d1".
        return SPECIAL_URL_HEADER + "/" + deviceIds;
    }
    @Override
    public String handleJsonResult(String respCode, JSONObject respJson, Map<String, Object> extras) {
        String retErrMsg;
        // Same mapping as the lock calls: NOT_FOUND and BAD_PARAM have specific messages, and
        // everything else falls to the default.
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
