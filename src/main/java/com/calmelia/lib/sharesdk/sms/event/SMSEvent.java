/*
 * Empty base type that SMS event classes such as CaptchaReqEvent extend.
 */
package com.calmelia.lib.sharesdk.sms.event;

public class SMSEvent {

}
