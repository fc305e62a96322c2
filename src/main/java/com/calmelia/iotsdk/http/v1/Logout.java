/*
 * Sends a DELETE to the same "token" path that Login posts to, keeping the inherited token
 * setting. On success it clears locally persisted login data through PersistClient.clearLogout;
 * other codes become error strings.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.persist.PersistClient;

import java.util.Map;

import org.json.JSONObject;

public class Logout extends V1BaseMethod<Object> {

    public static final String SPECIAL_URL_HEADER = "token";

    @Override
    public HttpConst.HttpMethod getHttpMethod() {
        return HttpConst.HttpMethod.DELETE;
    }

    @Override
    public String getSpecificUrl() {
        return SPECIAL_URL_HEADER;
    }

    @Override
    public String handleJsonResult(String respCode, JSONObject respJson, Map<String, Object> extras) {
        String retErrMsg;
        // NOT_FOUND and BAD_PARAM have no case here and get the default message.
        switch (respCode) {
            case V1HttpApiHandler.VALUE_RET_SUCCESS:
                // Local data is cleared only on success; a failed or rate-limited logout leaves
                // stored state in place.
                PersistClient.clearLogout(getHttpApiHandler().getContext());
                retErrMsg = null;
                break;

            case V1HttpApiHandler.VALUE_RET_SERV_FAILED:
                retErrMsg = getResString(R.string.logout_err_default);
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
