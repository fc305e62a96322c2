/*
 * Sends a GET to the "newversion" path and parses each object in the response's content array into
 * a FirmwareJo. On success it stores the array in the CacheHelper singleton under the simple name
 * of FirmwareJo[] and puts it in extras under EXTRA_RESP_FIRMWARE_JO. No request parameter is
 * used.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.cache.CacheHelper;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.FirmwareJo;
import com.calmelia.iotsdk.entity.jo.JoHelper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get Latest Firmware Info.
 */
public class FirmwareNewGet extends V1BaseMethod<Object> {

    public static final String SPECIAL_URL_HEADER = "newversion";

    @Override
    public HttpConst.HttpMethod getHttpMethod() {
        return HttpConst.HttpMethod.GET;
    }

    @Override
    public String getSpecificUrl() {
        return SPECIAL_URL_HEADER;
    }

    @Override
    public String handleJsonResult(String respCode, JSONObject respJson, Map<String, Object> extras) {
        String retErrMsg;
        // Stays null when the content array is absent, and that null is what gets cached and put
        // in extras on success.
        FirmwareJo[] firmwares = null;
        switch (respCode) {
            case V1HttpApiHandler.VALUE_RET_SUCCESS:
                try {
                    // optJSONArray returns null instead of throwing when the key is missing or not
                    // an array, so a missing list is still treated as success.
                    if (respJson.optJSONArray(V1HttpApiHandler.KEY_RET_CONTENT) != null) {
                        JSONArray array = respJson.optJSONArray(V1HttpApiHandler.KEY_RET_CONTENT);
                        firmwares = new FirmwareJo[array.length()];
                        for (int i = 0; i < firmwares.length; i++) {
                            FirmwareJo firmwareJo = new FirmwareJo();
                            JoHelper.parseJson(firmwareJo, array.getJSONObject(i));
                            firmwares[i] = firmwareJo;
                        }
                    }
                    // Cache and extras are written only after the whole loop finishes, so if
                    // getJSONObject throws for a non-object element, neither receives a partial
                    // array.
                    CacheHelper.getInstance().set(FirmwareJo[].class.getSimpleName(), firmwares);
                    extras.put(HttpAgent.EXTRA_RESP_FIRMWARE_JO, firmwares);
                } catch (JSONException e) {
                    e.printStackTrace();
                    retErrMsg = getResString(R.string.http_err_decode);
                    break;
                }
                // Reached only when parsing did not throw; the catch breaks out with the decode
                // message first.
                retErrMsg = null;
                break;

            case V1HttpApiHandler.VALUE_RET_NOT_FOUND:
                retErrMsg = getResString(R.string.firmware_err_not_exist);
                break;

            case V1HttpApiHandler.VALUE_RET_BAD_PARAM:
                retErrMsg = getResString(R.string.http_err_params);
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
