/*
 * Sends a POST to "addshare" with a device's id and MAC taken from a DevJo. On success it also
 * updates local state: it subscribes over MQTT using the MAC, saves the DevJo through
 * PersistClient and starts a refetch of the bound-device list. Each other known result code maps
 * to its own resource string, and anything unknown falls back to the generic HTTP message.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.persist.PersistClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DevShareAdd extends V1BaseMethod<DevJo> {

    public static final String SPECIAL_URL_HEADER = "addshare";

    @Override
    public HttpConst.HttpMethod getHttpMethod() {
        return HttpConst.HttpMethod.POST;
    }

    @Override
    public String getSpecificUrl() {
        return SPECIAL_URL_HEADER;
    }

    @Override
    public Map<String, String> getXFormData() {
        Map<String, String> xformMap = new HashMap<>();
        DevJo devJo = getReqParam();
        // A null DevJo produces an empty form; each field is added only when it is neither null
        // nor "".
        if (devJo != null) {
            if (devJo.device_id != null && !devJo.device_id.equals("")) {
                xformMap.put(V1HttpApiHandler.KEY_DEV_ID, devJo.device_id);
            }

            if (devJo.device_mac != null && !devJo.device_mac.equals("")) {
                xformMap.put(V1HttpApiHandler.KEY_DEV_MAC, devJo.device_mac);
            }

        }
        return xformMap;
    }

    @Override
    public String handleJsonResult(String respCode, JSONObject respJson, Map<String, Object> extras) {
        String retErrMsg;
        switch (respCode) {
            case V1HttpApiHandler.VALUE_RET_SUCCESS:
                // The DevJo is read again from the request parameter rather than from respJson, so
                // the locally saved record is what the caller sent, not what the server returned.
                DevJo devJo = getReqParam();
                if (devJo != null) {
                    String deviceId = devJo.device_mac;
                    // The subscription is skipped when the MAC is null, but saving and the list
                    // refresh still run.
                    if (deviceId != null) {
                        SkySDK.MqttHandler.subcribe(deviceId);
                    }
                    PersistClient.saveDevJo(getHttpApiHandler().getContext(), devJo);
                    HttpAgent.getDevBindList(getHttpApiHandler().getContext(), 0, null);
                }
                retErrMsg = null;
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
