/*
 * Binds a device through the newbind endpoint with a POST whose form carries the request DevJo's
 * id, MAC and user state. Success subscribes to the MAC's MQTT topic, stores the requested DevJo
 * through PersistClient.saveDevJo, and then triggers HttpAgent.getDevBindList to reload the
 * bindings. Other return codes become localized messages, including a separate one for a locked
 * binding.
 */
package com.calmelia.iotsdk.http.v1;

import android.text.TextUtils;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.persist.PersistClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DevBindAddNew extends V1BaseMethod<DevJo> {

    /** API URL: newbind */
    public static final String SPECIAL_URL_HEADER = "newbind";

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
        // TextUtils.isEmpty treats null and "" alike, so only non-empty values are sent. They go
        // under the literal keys deviceid, devicemac and userstate.
        Map<String, String> xformMap = new HashMap<>();
        DevJo devJo = getReqParam();
        if (devJo != null) {
            if (!TextUtils.isEmpty(devJo.device_id)) {
                xformMap.put("deviceid", devJo.device_id);
            }
            if (!TextUtils.isEmpty(devJo.device_mac)) {
                xformMap.put("devicemac", devJo.device_mac);
            }
            if (!TextUtils.isEmpty(devJo.user_state)) {
                xformMap.put("userstate", devJo.user_state);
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
                // The reply body is not read, and local state is built from the DevJo that was
                // sent. A null request DevJo makes success change nothing locally.
                DevJo devJo = getReqParam();
                if (devJo != null) {
                    //订阅主题
                    if (devJo.device_mac != null) {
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
            // A bind-locked return code gets its own message here.
            case V1HttpApiHandler.VALUE_RET_BIND_LOCKED:
                errMsg = getResString(R.string.dev_err_locked);
                break;
            case V1HttpApiHandler.VALUE_RET_TOO_FAST:
                errMsg = getResString(R.string.comm_too_fast);
                break;
            // Any other code gets the generic HTTP error message.
            default:
                errMsg = getResString(R.string.http_err_default);
                break;
        }
        return errMsg;
    }
}
