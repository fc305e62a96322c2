/*
 * Collects the outcome of one API call in public fields, each readable directly or through its
 * accessor, and HttpRespListener delivers it.
 */
package com.calmelia.iotsdk.http;

import java.util.HashMap;
import java.util.Map;

/**
 * The result of one cloud API call, handed to its HttpRespListener. extras holds the decoded
 * objects under the HttpAgent.EXTRA_RESP_* keys.
 */
public class HttpResp {
    public boolean success;
    public String errMsg;
    /** 云端返回的message码，如"200" */
    public String respCode;
    /** 服务器时间(ms) */
    public long respServTime;
    /**
     * Starts as an empty map so results can be put without a null check; setExtras replaces the
     * map and may set it to null.
     */
    public Map<String, Object> extras = new HashMap<>();
    /**
     * Has no accessor here, so it is read and written as a public field; it stays 0 until set.
     */
    public int httpCode;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setRespServTime(long respServTime) {
        this.respServTime = respServTime;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public interface HttpRespListener {
        void onGotResp(HttpResp resp);
    }
}
