/*
 * POSTs the app id, login id and password to the "user" path without a token and maps the result
 * code to null or an error string. Unlike Login, it keeps nothing from the response.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.LoginJo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Register extends V1BaseMethod<LoginJo> {

    public static final String SPECIAL_URL_HEADER = "user";

    @Override
    public HttpConst.HttpMethod getHttpMethod() {
        return HttpConst.HttpMethod.POST;
    }

    @Override
    public String getSpecificUrl() {
        return SPECIAL_URL_HEADER;
    }

    @Override
    public boolean isNeedToken() {
        return false;
    }

    @Override
    public Map<String, String> getXFormData() {
        // Created up front so a null LoginJo yields an empty form instead of null.
        Map<String, String> xformMap = new HashMap<>();
        LoginJo loginJo = getReqParam();
        if (loginJo != null) {
            xformMap.put(V1HttpApiHandler.KEY_APP_ID, getHttpApiHandler().getAppId());
            // login_id and login_pwd are put as given, with no empty check, so a null value goes
            // into the map as null.
            xformMap.put(V1HttpApiHandler.KEY_LOGIN_ID, loginJo.login_id);
            xformMap.put(V1HttpApiHandler.KEY_LOGIN_PWD, loginJo.login_pwd);
        }
        return xformMap;
    }

    @Override
    public String handleJsonResult(String respCode, JSONObject respJson, Map<String, Object> extras) {
        String retErrMsg;
        // SERV_FAILED is reported as a submit failure; NOT_FOUND and BAD_PARAM fall to the default
        // message.
        switch (respCode) {
            case V1HttpApiHandler.VALUE_RET_SUCCESS:
                retErrMsg = null;
                break;

            case V1HttpApiHandler.VALUE_RET_SERV_FAILED:
                retErrMsg = getResString(R.string.reg_err_submit_fail);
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
