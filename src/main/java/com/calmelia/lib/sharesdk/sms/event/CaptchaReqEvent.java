package com.calmelia.lib.sharesdk.sms.event;

/**
 * 短信请求成功
 */
public class CaptchaReqEvent extends SMSEvent {

}
