/*
 * Sends a GET to "shareuser/{id}", parses each element of the response's content array into a
 * ShareJo, and hands the array back through extras under EXTRA_RESP_SHARE_JO. The return value is
 * null on success and a resource error string otherwise. Callers read the parsed list from extras,
 * not from the return value.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.JoHelper;
import com.calmelia.iotsdk.entity.jo.ShareJo;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备分享用户信息列表
 */
public class DevShareListGet extends V1BaseMethod<String> {

    public static final String SPECIAL_URL_HEADER = "shareuser";

    @Override
    public HttpConst.HttpMethod getHttpMethod() {
        return HttpConst.HttpMethod.GET;
    }

    @Override
    public String getSpecificUrl() {
        String devId = getReqParam();
        // The request parameter is appended as the last path segment, so "d1" gives
        // "shareuser/d1".
        return SPECIAL_URL_HEADER + "/" + devId;
    }

    @Override
    public String handleJsonResult(String respCode, JSONObject respJson, Map<String, Object> extras) {
        String retErrMsg = null;
        switch (respCode) {
            case V1HttpApiHandler.VALUE_RET_SUCCESS:
                // Starting with an empty array means extras holds a zero-length array, not null,
                // if nothing is parsed.
                ShareJo[] shareJos = new ShareJo[0];
                try {
                    JSONArray jsonArr = respJson.getJSONArray(V1HttpApiHandler.KEY_RET_CONTENT);
                    if (null != jsonArr) {
                        // The array is sized from the JSON length, so a content array of three
                        // objects yields a ShareJo[3] filled in index order.
                        shareJos = new ShareJo[jsonArr.length()];
                        for (int i = 0; i < jsonArr.length(); i++) {
                            ShareJo shareJo = new ShareJo();
                            JoHelper.parseJson(shareJo, (JSONObject) jsonArr.get(i));
                            shareJos[i] = shareJo;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // getJSONArray throws when the content key is missing or not an array, so that
                    // case also ends here with http_err_decode.
                    retErrMsg = getHttpApiHandler().getContext().getString(R.string.http_err_decode);
                    // The break skips the extras entry, so on a decode error EXTRA_RESP_SHARE_JO is
                    // never set.
                    break;
                }
                extras.put(HttpAgent.EXTRA_RESP_SHARE_JO, shareJos);
                break;

            case V1HttpApiHandler.VALUE_RET_NOT_FOUND:
                retErrMsg = getResString(R.string.dev_err_not_exist);
                break;

            case V1HttpApiHandler.VALUE_RET_BAD_PARAM:
                retErrMsg = getResString(R.string.dev_err_param);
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
