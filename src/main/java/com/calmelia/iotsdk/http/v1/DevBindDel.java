/*
 * Unbinds a device with a DELETE to bind/<device_id>. On success it drops the MQTT subscription
 * for the device's MAC and deletes the cached device by id through PersistClient. Other return
 * codes map to localized error messages, and null is returned only on success.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.persist.PersistClient;

import java.util.Map;

import org.json.JSONObject;

public class DevBindDel extends V1BaseMethod<DevJo> {

    /** API URL: bind/{dev_id} */
    public static final String SPECIAL_URL_HEADER = "bind";

    @Override
    public HttpConst.HttpMethod getHttpMethod() {
        return HttpConst.HttpMethod.DELETE;
    }

    @Override
    public String getSpecificUrl() {
        // Without a DevJo or a device id the URL stays null, so a DevJo holding only a MAC yields
        // no URL.
        DevJo devJo = getReqParam();
        String url = null;
        if (devJo != null && devJo.device_id != null) {
            url = SPECIAL_URL_HEADER + "/" + devJo.device_id;
        }
        return url;
    }

    @Override
    public String handleJsonResult(String respCode, JSONObject jsonRst,
                                   Map<String, Object> resultMap) {
        String errMsg = null;
        switch (respCode) {
            case V1HttpApiHandler.VALUE_RET_SUCCESS:
                // Cleanup uses the request DevJo: its MAC for the topic and its id for the cache
                // entry. The unsubscribe is skipped for a null MAC, but the cache delete still
                // runs.
                DevJo devJo = getReqParam();
                if (devJo != null) {
                    //取消订阅主题
                    if (devJo.device_mac != null) {
                        SkySDK.MqttHandler.unSubcribe(devJo.device_mac);
                    }
                    //更新本地sp缓存
                    PersistClient.deleteDevJo(
                            getHttpApiHandler().getContext(), devJo.device_id);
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
            default:
                errMsg = getResString(R.string.http_err_default);
                break;
        }
        return errMsg;
    }
}
