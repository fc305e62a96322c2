package com.calmelia.third.sms.common.event;

/**
 * The SMS service refused a request; the message says why.
 */
public class CaptchaErrorEvent extends SMSEvent {
    /**
     * Stored exactly as given, so it may be null or empty.
     */
    private String errMsg;

    public CaptchaErrorEvent(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
