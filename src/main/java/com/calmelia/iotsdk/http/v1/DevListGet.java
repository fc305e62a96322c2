/*
 * Fetches the user's device list with a GET to devices and keeps only the devices whose product id
 * is in the SDK config's product id set. The kept array goes into resultMap under
 * EXTRA_RESP_DEV_JO and is passed to CloudManager.doSyncDevList. Each kept device's MAC is
 * subscribed as an MQTT topic, and the array replaces the stored device list via
 * PersistClient.resetDevJos. A not-found reply instead wipes all stored devices. Every failure
 * returns a localized message, and null means success.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.api.SDKConfig;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.entity.jo.JoHelper;
import com.calmelia.iotsdk.manage.CloudManager;
import com.calmelia.iotsdk.persist.PersistClient;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevListGet extends V1BaseMethod<Object> {

    /** API URL: devices */
    public static final String SPECIAL_URL_HEADER = "devices";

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
                DevJo[] thisProdDevJoArray = null;
                try {
                    // A missing or non-array content field throws JSONException. That returns a
                    // decode error and leaves all local state untouched, because the catch breaks
                    // out before filtering.
                    JSONArray jsonResultArray = jsonRst.getJSONArray(V1HttpApiHandler.KEY_RET_CONTENT);
                    if (jsonResultArray != null) {
                        thisProdDevJoArray = new DevJo[jsonResultArray.length()];
                        for (int i = 0; i < jsonResultArray.length(); i++) {
                            DevJo devJo = new DevJo();
                            JoHelper.parseJson(devJo, (JSONObject) jsonResultArray.get(i));
                            thisProdDevJoArray[i] = devJo;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errMsg = getHttpApiHandler().getContext().getString(R.string.http_err_decode);
                    break;
                }
                //筛选出与product_id匹配的dev
                ArrayList<DevJo> thisAppDevArr = new ArrayList<>();
                // Each product_id is parsed as an integer and kept only if the configured set
                // contains it: "12" with a set holding 12 is kept, and "13" is dropped. A null or
                // non-numeric product_id throws NumberFormatException, which is caught per device,
                // so the rest are still checked. A null config drops every device.
                for (int i = 0; i < thisProdDevJoArray.length; i++) {
                    if (thisProdDevJoArray[i] != null) {
                        try {
                            Integer productId = Integer.parseInt(thisProdDevJoArray[i].product_id);
                            SDKConfig sdkConfig = SkySDK.getConfig();
                            if (productId != null && sdkConfig != null && sdkConfig.getProductIdSet().contains(productId)) {
                                thisAppDevArr.add(thisProdDevJoArray[i]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // From here on only the filtered array is used, so devices of other products never
                // reach the result, sync, subscriptions or cache.
                DevJo[] thisAppDevJoArray = thisAppDevArr.toArray(new DevJo[0]);
                resultMap.put(HttpAgent.EXTRA_RESP_DEV_JO, thisAppDevJoArray);
                //同步设备列表
                CloudManager.getInstance().doSyncDevList(thisAppDevJoArray);

                //订阅主题
                String[] mqttTopics = new String[thisAppDevJoArray.length];
                // Topics are the bare MACs, one per kept device, in the same order.
                for (int i = 0; i < thisAppDevJoArray.length; i++) {
                    mqttTopics[i] = thisAppDevJoArray[i].device_mac;
                }
                // Subscribing is skipped when no device is kept, but resetDevJos below still runs
                // with the empty array.
                if (mqttTopics.length > 0) {
                    SkySDK.MqttHandler.subcribe(mqttTopics);
                }
                //将用户设备列表更改保存到数据库
                PersistClient.resetDevJos(getHttpApiHandler().getContext(), thisAppDevJoArray);
                break;
            // Not found clears every stored device before reporting the error, so no devices are
            // left stored locally.
            case V1HttpApiHandler.VALUE_RET_NOT_FOUND:
                //清除本地所有设备
                PersistClient.delAllDevJos(getHttpApiHandler().getContext());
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
            // Unlisted return codes fall back to the generic HTTP error message.
            default:
                errMsg = getResString(R.string.http_err_default);
                break;
        }
        return errMsg;
    }
}
