/*
 * Sends the app id, login id and password as a POST form to "token" without a token of its own. On
 * success it stores the returned token on the HTTP handler, on the request's LoginJo and in
 * persisted storage through PersistClient, then tells SyncLock a token is available. Other result
 * codes map to resource error strings.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.LoginJo;
import com.calmelia.iotsdk.persist.PersistClient;
import com.calmelia.iotsdk.util.SyncLock;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends V1BaseMethod<LoginJo> {

    public static final String SPECIAL_URL_HEADER = "token";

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
        // Stays null when there is no LoginJo, so no form map at all is returned, unlike Register,
        // which returns an empty map.
        Map<String, String> xformMap = null;
        LoginJo login = getReqParam();
        if (login != null) {
            xformMap = new HashMap<>();
            xformMap.put(V1HttpApiHandler.KEY_APP_ID, getHttpApiHandler().getAppId());
            xformMap.put(V1HttpApiHandler.KEY_LOGIN_ID, login.login_id);
            xformMap.put(V1HttpApiHandler.KEY_LOGIN_PWD, login.login_pwd);
        }
        return xformMap;
    }

    @Override
    public String handleJsonResult(String respCode, JSONObject respJson, Map<String, Object> extras) {
        String retErrMsg;
        switch (respCode) {
            case V1HttpApiHandler.VALUE_RET_SUCCESS:
                try {
                    LoginJo login = getReqParam();
                    // getString throws if the token key is absent, which skips every step below
                    // and returns the decode message, so no partial login state is written.
                    String token = respJson.getString(V1HttpApiHandler.KEY_TOKEN);
                    getHttpApiHandler().setToken(token);
                    login.token = token;
                    PersistClient.update(getHttpApiHandler().getContext(), login);
                    // notifyToken runs last, after the handler, the LoginJo and storage all hold
                    // the new token.
                    SyncLock.getInstance().notifyToken();
                } catch (JSONException e) {
                    retErrMsg = getResString(R.string.http_err_decode);
                    break;
                }
                retErrMsg = null;
                break;

            case V1HttpApiHandler.VALUE_RET_NOT_FOUND:
                retErrMsg = getResString(R.string.user_err_not_exist);
                break;

            // For this call, SERV_FAILED is reported as a wrong-password message.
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
