/*
 * Binds a device to the user with a POST to bind, sending the request DevJo's id and MAC as form
 * fields. On success it subscribes to the MQTT topic named by the MAC, saves the requested DevJo
 * locally, and then asks HttpAgent to reload the bind list. Failures map each return code to a
 * localized error message, and null means success.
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

public class DevBindAdd extends V1BaseMethod<DevJo> {

    /** API URL: bind */
    public static final String SPECIAL_URL_HEADER = "bind";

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
        // Fields that are null or empty are left out. A DevJo holding only a MAC sends one field,
        // and a null DevJo sends an empty form.
        Map<String, String> xformMap = new HashMap<>();
        DevJo devJo = getReqParam();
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
    public String handleJsonResult(String respCode, JSONObject jsonRst,
                                   Map<String, Object> resultMap) {
        String errMsg = null;
        switch (respCode) {
            case V1HttpApiHandler.VALUE_RET_SUCCESS:
                // The saved device is the DevJo that was sent in the request, and the reply body
                // is not read. When the MAC is null the subscription is skipped, but the DevJo is
                // still saved and the list refresh still runs.
                DevJo devJo = getReqParam();
                if (devJo != null) {
                    //订阅主题
                    if (devJo.device_mac != null) {
                        // The topic name is the bare MAC string.
                        SkySDK.MqttHandler.subcribe(devJo.device_mac);
                    }
                    //更新本地sp缓存
                    PersistClient.saveDevJo(
                            getHttpApiHandler().getContext(), devJo);
                    //同步数据库
                    HttpAgent.getDevBindList(getHttpApiHandler().getContext(), 0, null);
                }
                break;
            case V1HttpApiHandler.VALUE_RET_NOT_FOUND:
                errMsg = getResString(R.string.dev_err_not_exist);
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
            // Unlisted return codes fall back to the generic HTTP error message.
            default:
                errMsg = getResString(R.string.http_err_default);
                break;
        }
        return errMsg;
    }
}
