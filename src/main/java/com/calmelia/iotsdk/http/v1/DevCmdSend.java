/*
 * Posts a device command to cmd, with form fields produced by JoHelper.toMap from the CmdJo
 * request. After a successful send, when MQTT push is enabled in the SDK config, it asks
 * MqttService for a ping. Pings are throttled to at most one every 20 seconds by a timestamp held
 * in this object. Failures map return codes to localized messages.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.consts.HttpConst;
import com.calmelia.iotsdk.entity.jo.CmdJo;
import com.calmelia.iotsdk.entity.jo.JoHelper;
import com.calmelia.iotsdk.push.MqttService;

import java.util.Map;

import org.json.JSONObject;

public class DevCmdSend extends V1BaseMethod<CmdJo> {

    /** API URL: cmd */
    public static final String SPECIAL_URL_HEADER = "cmd";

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
        // The form contents depend entirely on JoHelper.toMap of the request CmdJo.
        return JoHelper.toMap(getReqParam());
    }

    /** 上一次发送mq_ping的时间, 0表示尚未发送 */
    private long mLastRecvTime;

    /** MQTT长连接发送ping时间 */
    private static final long INTERVAL_MQ_KEEPALIVE = 20 * 1000;

    @Override
    public String handleJsonResult(String respCode, JSONObject jsonRst,
                                   Map<String, Object> resultMap) {
        String errMsg = null;
        switch (respCode) {
            case V1HttpApiHandler.VALUE_RET_SUCCESS:
                // 收到控制命令之后发mq_ping到mqtt服务器
                if (SkySDK.getConfig() != null
                        && SkySDK.getConfig().isEnableMqttPush()) {
                    // 当前时间
                    long currTime = System.currentTimeMillis();
                    // The first success pings because the stamp is still 0. Later successes ping
                    // only once 20000 ms have passed: with the last ping at 1000 ms, a success at
                    // 15000 ms is skipped, and one at 21000 ms pings and becomes the new stamp.
                    // The stamp is an instance field, so throttling covers only calls handled by
                    // the same object.
                    if (mLastRecvTime == 0 || currTime - mLastRecvTime >= INTERVAL_MQ_KEEPALIVE) {
                        mLastRecvTime = currTime;
                        MqttService.actionPing(getHttpApiHandler().getContext());
                    }
                }

                break;
            case V1HttpApiHandler.VALUE_RET_BAD_PARAM:
                errMsg = getResString(R.string.dev_err_param);
                break;
            case V1HttpApiHandler.VALUE_RET_TOO_FAST:
                errMsg = getResString(R.string.dev_err_too_fast);
                break;
            case V1HttpApiHandler.VALUE_RET_SERV_FAILED:
                errMsg = getResString(R.string.dev_err_cmd);
                break;
            // An offline device has its own message.
            case V1HttpApiHandler.VALUE_RET_DEV_OFFLINE:
                errMsg = getResString(R.string.dev_err_offline);
                break;
            default:
                errMsg = getResString(R.string.http_err_default);
                break;
        }
        return errMsg;
    }
}
