/*
 * Looks up one device with a GET whose path uses a single identifier from the request DevJo, then
 * parses the reply content into a new DevJo. On success that DevJo goes into resultMap under
 * EXTRA_RESP_DEV_JO, and nothing is persisted. Other return codes and JSON failures become
 * localized error messages, and null means success.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.entity.jo.JoHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DevInfoGet extends V1BaseMethod<DevJo> {

    /** API URL: device */
    public static final String SPECIAL_URL_HEADER = "device";

    @Override
    public HttpConst.HttpMethod getHttpMethod() {
        return HttpConst.HttpMethod.GET;
    }

    @Override
    public String getSpecificUrl() {
        // The first non-empty identifier wins, in the order id, MAC, SN, link. With an empty id
        // and MAC "AA" the path is device/mac/AA, even if an SN is set. With no usable identifier,
        // or a null DevJo, the URL is just device/.
        StringBuilder urlSb = new StringBuilder(SPECIAL_URL_HEADER).append("/");
        DevJo devJo = getReqParam();
        if (devJo != null) {
            if (devJo.device_id != null && !devJo.device_id.equals("")) {
                urlSb.append("id").append("/").append(devJo.device_id);
            } else if (devJo.device_mac != null && !devJo.device_mac.equals("")) {
                urlSb.append("mac").append("/").append(devJo.device_mac);
            } else if (devJo.device_sn != null && !devJo.device_sn.equals("")) {
                urlSb.append("sn").append("/").append(devJo.device_sn);
            } else if (devJo.device_link != null && !devJo.device_link.equals("")) {
                urlSb.append("link").append("/").append(devJo.device_link);
            }
        }
        return urlSb.toString();
    }

    @Override
    public String handleJsonResult(String respCode, JSONObject jsonRst,
                                   Map<String, Object> resultMap) {
        String errMsg = null;
        switch (respCode) {
            case V1HttpApiHandler.VALUE_RET_SUCCESS:
                DevJo devJo = new DevJo();
                try {
                    // Content may be an object, or an array whose first element is an object, and
                    // an empty array throws at get(0). If neither shape matches, an unfilled DevJo
                    // is still put into resultMap.
                    if (jsonRst.optJSONObject(V1HttpApiHandler.KEY_RET_CONTENT) != null) {
                        JoHelper.parseJson(devJo, jsonRst.getJSONObject(V1HttpApiHandler.KEY_RET_CONTENT));
                    } else if (jsonRst.optJSONArray(V1HttpApiHandler.KEY_RET_CONTENT) != null && jsonRst.getJSONArray(V1HttpApiHandler.KEY_RET_CONTENT).get(0) instanceof JSONObject) {
                        JoHelper.parseJson(devJo, (JSONObject) jsonRst.getJSONArray(V1HttpApiHandler.KEY_RET_CONTENT).get(0));
                    }
                    resultMap.put(HttpAgent.EXTRA_RESP_DEV_JO, devJo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A decode failure is reported with the device-not-found message rather than a
                    // decode message.
                    errMsg = getResString(R.string.dev_err_not_exist);
                }
                break;
            case V1HttpApiHandler.VALUE_RET_NOT_FOUND:
                errMsg = getResString(R.string.dev_err_not_exist);
                break;
            case V1HttpApiHandler.VALUE_RET_BAD_PARAM:
                errMsg = getResString(R.string.dev_err_param);
                break;
            case V1HttpApiHandler.VALUE_RET_SERV_FAILED:
                // A server failure here uses the generic HTTP message.
                errMsg = getResString(R.string.http_err_default);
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
