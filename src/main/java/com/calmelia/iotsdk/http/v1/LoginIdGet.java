/*
 * Sends a GET, without a token, to a path built from "login_id", the handler's app id and the
 * login id of the given LoginJo. It maps the result code to null on success or an error string,
 * and does not read the response body.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.LoginJo;

import java.util.Map;

import org.json.JSONObject;

/**
 * GET .../login_id/{appid}/{loginId}
 */
public class LoginIdGet extends V1BaseMethod<LoginJo> {

    public static final String SPECIAL_URL_HEADER = "login_id";

    @Override
    public HttpConst.HttpMethod getHttpMethod() {
        return HttpConst.HttpMethod.GET;
    }

    @Override
    public String getSpecificUrl() {
        LoginJo loginJo = getReqParam();
        // Returns a null URL when no LoginJo is set; otherwise login id "u1" with app id "a1"
        // gives "login_id/a1/u1".
        return loginJo != null ? (SPECIAL_URL_HEADER + "/" + getHttpApiHandler().getAppId() + "/" + loginJo.login_id) : null;
    }

    @Override
    public boolean isNeedToken() {
        return false;
    }

    @Override
    public String handleJsonResult(String respCode, JSONObject respJson, Map<String, Object> extras) {
        String retErrMsg;
        // The result codes and messages match Login's, with SERV_FAILED reported as a password
        // error.
        switch (respCode) {
            case V1HttpApiHandler.VALUE_RET_SUCCESS:
                retErrMsg = null;
                break;

            case V1HttpApiHandler.VALUE_RET_NOT_FOUND:
                retErrMsg = getResString(R.string.user_err_not_exist);
                break;

            case V1HttpApiHandler.VALUE_RET_SERV_FAILED:
                retErrMsg = getResString(R.string.login_err_pwd);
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
