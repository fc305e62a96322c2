package com.calmelia.iotsdk.entity;

/**
 * An error reported to SkySDK.Callback: its code, text and the key (MAC) of the device concerned.
 */
public class ErrorInfo {
    /**
     * A plain int code as described on ErrorConst; no range is checked.
     */
    private int errType;
    private String errStr;
    private String devKey;

    public int getErrType() {
        return errType;
    }

    public void setErrType(int errType) {
        this.errType = errType;
    }

    public String getErrStr() {
        return errStr;
    }

    public void setErrStr(String errStr) {
        this.errStr = errStr;
    }

    public String getDevKey() {
        return devKey;
    }

    public void setDevKey(String devKey) {
        this.devKey = devKey;
    }
}
