/*
 * Fetches the app's record with a GET to app/<app id> and turns the reply content into an AppJo.
 * handleJsonResult maps each server return code to a localized error message and returns null only
 * on success. On success the parsed AppJo is put into resultMap under EXTRA_RESP_APP_JO and also
 * written through PersistClient.update.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.AppJo;
import com.calmelia.iotsdk.entity.jo.JoHelper;
import com.calmelia.iotsdk.persist.PersistClient;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppNewGet extends V1BaseMethod<Object> {

    /** API URL: app */
    public static final String SPECIAL_URL_HEADER = "app";

    @Override
    public HttpConst.HttpMethod getHttpMethod() {
        return HttpConst.HttpMethod.GET;
    }

    @Override
    public String getSpecificUrl() {
        // The id segment is read from the API handler when the URL is built, not from the request
        // parameter.
        return SPECIAL_URL_HEADER + "/" + getHttpApiHandler().getAppId();
    }

    @Override
    public boolean isNeedToken() {
        // Declares that this request is sent without a login token.
        return false;
    }

    @Override
    public String handleJsonResult(String respCode, JSONObject jsonRst,
                                   Map<String, Object> resultMap) {
        String errMsg = null;
        switch (respCode) {
            case V1HttpApiHandler.VALUE_RET_SUCCESS:
                AppJo appJo = new AppJo();
                try {
                    // The content field may be a single object or an array, and for an array only
                    // its first element is parsed. An empty array makes get(0) throw
                    // JSONException, which is reported as a decode error. If content has neither
                    // shape, appJo stays unfilled but is still put into resultMap and persisted.
                    if (jsonRst.optJSONObject(V1HttpApiHandler.KEY_RET_CONTENT) != null) {
                        JoHelper.parseJson(appJo, jsonRst.getJSONObject(V1HttpApiHandler.KEY_RET_CONTENT));
                    } else if (jsonRst.optJSONArray(V1HttpApiHandler.KEY_RET_CONTENT) != null && jsonRst.getJSONArray(V1HttpApiHandler.KEY_RET_CONTENT).get(0) instanceof JSONObject) {
                        JoHelper.parseJson(appJo, (JSONObject) jsonRst.getJSONArray(V1HttpApiHandler.KEY_RET_CONTENT).get(0));
                    }
                    // Both the result entry and the persist call come after parsing, so a
                    // JSONException skips them both.
                    resultMap.put(HttpAgent.EXTRA_RESP_APP_JO, appJo);
                    PersistClient.update(getContext(), appJo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    errMsg = getResString(R.string.http_err_decode);
                }

                break;
            case V1HttpApiHandler.VALUE_RET_NOT_FOUND:
                errMsg = getResString(R.string.app_err_not_exist);
                break;
            case V1HttpApiHandler.VALUE_RET_BAD_PARAM:
                errMsg = getResString(R.string.http_err_params);
                break;
            case V1HttpApiHandler.VALUE_RET_SERV_FAILED:
                errMsg = getResString(R.string.http_err_default);
                break;
            case V1HttpApiHandler.VALUE_RET_TOO_FAST:
                errMsg = getResString(R.string.comm_too_fast);
                break;
            default:
                // Unlisted return codes fall back to the generic HTTP error message.
                errMsg = getResString(R.string.http_err_default);
                break;
        }
        return errMsg;
    }
}
