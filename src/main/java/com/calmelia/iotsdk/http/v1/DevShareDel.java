/*
 * POSTs to "unbindshare" with a device id and a user id drawn from a ShareJo, then maps the
 * response code to an error string. Success returns null and touches no local state.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.ShareJo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DevShareDel extends V1BaseMethod<ShareJo> {

    public static final String SPECIAL_URL_HEADER = "unbindshare";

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
        // Form keys here are literal strings rather than V1HttpApiHandler constants; with
        // device_id "d1" and user_id "u7" the body is deviceid=d1 and shareid=u7.
        Map<String, String> xFormMap = new HashMap<>();
        ShareJo shareJo = getReqParam();
        if (shareJo != null) {
            // Each field is checked for null and "" on its own, so a ShareJo with only one field
            // set still sends that one, and a null ShareJo sends an empty form.
            if (shareJo.device_id != null && !shareJo.device_id.equals("")) {
                xFormMap.put("deviceid", shareJo.device_id);
            }

            if (shareJo.user_id != null && !shareJo.user_id.equals("")) {
                xFormMap.put("shareid", shareJo.user_id);
            }

        }
        return xFormMap;
    }

    @Override
    public String handleJsonResult(String respCode, JSONObject respJson, Map<String, Object> extras) {
        String retErrMsg;
        // Unlike the lock and confirm calls, SERV_FAILED and TOO_FAST get their own messages here.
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
            case V1HttpApiHandler.VALUE_RET_SERV_FAILED:
                retErrMsg = getResString(R.string.dev_err_update);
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
