/*
 * Carries no data of its own; only its type distinguishes it from other SMSEvent instances.
 */
package com.calmelia.third.sms.common.event;

public class CaptchaReqEvent extends SMSEvent {
}
