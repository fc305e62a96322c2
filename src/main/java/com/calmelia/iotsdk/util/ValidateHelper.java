/*
 * Checks user input against fixed formats with precompiled patterns, and each check returns false
 * for null.
 */
package com.calmelia.iotsdk.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidateHelper {
    /** 短信验证码：4位数字 */
    private static final Pattern SMS_CAPTCHA = Pattern.compile("^\\d{4}$");
    /** 邮箱验证码：6位数字 */
    private static final Pattern EMAIL_CAPTCHA = Pattern.compile("^\\d{6}$");
    /** 密码：6到16位，不含空白字符 */
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");
    /** 大陆手机号 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmpty(String str) {
        // Strings made only of whitespace count as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isSMSCaptcha(String str) {
        return str != null && SMS_CAPTCHA.matcher(str).matches();
    }

    public static boolean isEmailCaptcha(String str) {
        return str != null && EMAIL_CAPTCHA.matcher(str).matches();
    }

    public static boolean isPassword(String str) {
        return str != null && PASSWORD.matcher(str).matches();
    }

    public static boolean isMobileNum(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    public static boolean isSnNum(String sn, String regex) {
        // The regex is compiled on each call and must match the whole sn; an invalid regex throws
        // PatternSyntaxException.
        return sn != null && regex != null && Pattern.matches(regex, sn);
    }
}
