/*
 * Empty base type for SMS events, declaring no fields or methods.
 */
package com.calmelia.third.sms.common.event;

public class SMSEvent {
}
