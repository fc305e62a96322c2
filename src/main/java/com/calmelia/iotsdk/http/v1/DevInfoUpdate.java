/*
 * Updates a device with a PUT to device/<device_mac>, sending form fields built by JoHelper.toMap
 * from the same request DevJo. The reply body is not read. handleJsonResult returns null on
 * success and a localized message for each failure code.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.entity.jo.JoHelper;

import java.util.Map;

import org.json.JSONObject;

public class DevInfoUpdate extends V1BaseMethod<DevJo> {

    /** API URL: device/{dev_mac} */
    public static final String SPECIAL_URL_HEADER = "device";

    @Override
    public HttpConst.HttpMethod getHttpMethod() {
        return HttpConst.HttpMethod.PUT;
    }

    @Override
    public String getSpecificUrl() {
        // The device is addressed by its MAC, not its id, and a null DevJo leaves the URL null.
        DevJo devJo = getReqParam();
        String url = null;
        if (devJo != null) {
            url = SPECIAL_URL_HEADER + "/" + devJo.device_mac;
        }
        return url;
    }

    @Override
    public Map<String, String> getXFormData() {
        return JoHelper.toMap(getReqParam());
    }

    @Override
    public String handleJsonResult(String respCode, JSONObject jsonRst,
                                   Map<String, Object> resultMap) {
        String errMsg = null;
        switch (respCode) {
            // Success triggers no local cache update and no MQTT change here.
            case V1HttpApiHandler.VALUE_RET_SUCCESS:
                break;
            case V1HttpApiHandler.VALUE_RET_BAD_PARAM:
                errMsg = getResString(R.string.dev_err_param);
                break;
            case V1HttpApiHandler.VALUE_RET_SERV_FAILED:
                errMsg = getResString(R.string.dev_err_update);
                break;
            case V1HttpApiHandler.VALUE_RET_TOO_FAST:
                errMsg = getResString(R.string.comm_too_fast);
                break;
            // There is no not-found case, so that code also gets the generic message.
            default:
                errMsg = getResString(R.string.http_err_default);
                break;
        }
        return errMsg;
    }
}
