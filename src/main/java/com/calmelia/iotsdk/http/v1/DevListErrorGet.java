/*
 * Issues a GET to deviceerror and decodes the content array element by element into DevJo objects,
 * in reply order. The result is only placed in resultMap, with no filtering, persistence or MQTT
 * work afterwards. handleJsonResult returns null on success and a localized message otherwise.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.entity.jo.JoHelper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the device error list as a DevJo array under HttpAgent.EXTRA_RESP_DEV_ERROR_JO.
 */
public class DevListErrorGet extends V1BaseMethod<Object> {

    /** API URL: deviceerror */
    public static final String SPECIAL_URL_HEADER = "deviceerror";

    @Override
    public HttpConst.HttpMethod getHttpMethod() {
        return HttpConst.HttpMethod.GET;
    }

    @Override
    public String getSpecificUrl() {
        return SPECIAL_URL_HEADER;
    }

    @Override
    public String handleJsonResult(String respCode, JSONObject jsonRst,
                                   Map<String, Object> resultMap) {
        String errMsg = null;
        switch (respCode) {
            case V1HttpApiHandler.VALUE_RET_SUCCESS:
                DevJo[] devJoArray = null;
                try {
                    // getJSONArray throws JSONException when content is missing or is not an
                    // array. That case is reported as a decode error, and the break inside the
                    // catch skips storing any result.
                    JSONArray jsonResultArray = jsonRst.getJSONArray(V1HttpApiHandler.KEY_RET_CONTENT);
                    if (jsonResultArray != null) {
                        // The array is sized from the reply, so an empty content array stores a
                        // zero-length DevJo array rather than null.
                        devJoArray = new DevJo[jsonResultArray.length()];
                        for (int i = 0; i < jsonResultArray.length(); i++) {
                            DevJo devJo = new DevJo();
                            JoHelper.parseJson(devJo, (JSONObject) jsonResultArray.get(i));
                            devJoArray[i] = devJo;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This message is read through the handler's context directly instead of
                    // through getResString.
                    errMsg = getHttpApiHandler().getContext().getString(R.string.http_err_decode);
                    break;
                }
                resultMap.put(HttpAgent.EXTRA_RESP_DEV_ERROR_JO, devJoArray);

                break;
            case V1HttpApiHandler.VALUE_RET_NOT_FOUND:
                errMsg = getResString(R.string.dev_err_not_exist);
                break;
            case V1HttpApiHandler.VALUE_RET_BAD_PARAM:
                errMsg = getResString(R.string.dev_err_param);
                break;
            case V1HttpApiHandler.VALUE_RET_SERV_FAILED:
                errMsg = getResString(R.string.dev_err_get);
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
