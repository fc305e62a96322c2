/*
 * Login request parameter type; it declares no fields or methods.
 */
package com.calmelia.third.social.common.model;

public class SocialLoginModel {
}
