package com.calmelia.third.sms.common.event;

/**
 * The submitted captcha was accepted; data is what the SMS service returned.
 */
public class CaptchaSubmitEvent extends SMSEvent {
    /**
     * Kept as an untyped Object, so whoever reads it must know the service's reply type.
     */
    private Object data;

    public CaptchaSubmitEvent(Object data) {
        this.data = data;
    }
}
