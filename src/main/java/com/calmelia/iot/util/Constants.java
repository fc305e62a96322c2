/*
 * Shared app constants: regex patterns, intent extra keys, log tags, request limits, task codes,
 * and parallel arrays of air-quality images, colors and alpha levels. Several fields are static
 * but not final, so any code can change them and every reader sees the change.
 */
package com.calmelia.iot.util;

import android.graphics.Bitmap;

import com.calmelia.iot.R;

/**
 * App 常量
 */
public class Constants {

    /**
     * Matches exactly four digits not touching other digits; in "code 1234, ref 56789" it finds
     * only 1234.
     */
    public static final String REGULAR_GET_CAPTCHA = "(?<!\\d)\\d{4}(?!\\d)";
    /**
     * Non-greedy match from an opening bracket of any listed kind, ASCII or full-width, to the
     * nearest closing bracket of any kind; the kinds need not pair, so "(x]" matches.
     */
    public static final String REGULAR_MATCH_BRACKET = "[\\(\\[\\{（【].*?[\\)\\]\\}）】]";
    public static final String EXTRA_BIND_FROM_WHERE = "scancode_from";
    public static final String EXTRA_DEV_JSON = "dev_json";
    public static final String EXTRA_SMSVALID_PHONE_NUM = "validate_phone_num";
    public static final String EXTRA_SMSVALID_PHONE_COUNTRY_CODE = "validate_phone_country_code";
    public static final String TAG_RECV = "NET_RECV";
    public static final String TAG_SEND = "NET_SEND";

    /**
     * Equals the four-digit length REGULAR_GET_CAPTCHA looks for.
     */
    public static final int SMS_CAPTCHA_LENG = 4;
    public static final int SMS_REQ_MAX_TIMES = 5;

    public static final int INTENT_FROM_MAIN = 1;
    public static final int INTENT_FROM_MORE = 2;
    public static final int INTENT_FROM_REGIST = 3;

    /**
     * Milliseconds, so eight seconds.
     */
    public static final int TIMEOUT_PROGRESS_DIALOG_SHOW = 8000;

    // Debug flags for test
    public static final boolean DEBUG_FLAG_TEST_NAVIGATE_LOGIC = false;
    public static final boolean DEBUG_FLAG_TEST_BIZ_LOGIC = false;
    public static final boolean DEBUG_FLAG_SHOW_ACTIVITY_LIFECYCLE = false;
    public static final boolean DEBUG_FLAG_TEST_ACTIVITY_MANAGER = false;

    public static int netWarn = 100;
    public static Bitmap facebitmap = null;
    /**
     * Mutable default country code prefix, shared app-wide.
     */
    public static String newtelephoneCountryNum = "+86";
    public static final String TAG_SMS = "SHARE_SDK_SMS";
    /**
     * Task codes 0 to 8 are not final; they must stay distinct for callers that tell tasks apart
     * by them.
     */
    public static int TASK_MAIN_GET = 0;
    public static int TASK_MAIN_LOGOOUT = 1;
    public static int TASK_EDIT_NAME = 2;
    public static int TASK_EMAIL_SEND = 3;
    public static int TASK_EMAIL_VALIDATE = 4;
    public static int TASK_EDIT_EMAIL = 5;
    public static int TASK_EDIT_PWD = 6;
    public static int TASK_EDIT_PHONE = 7;
    public static int TASK_EXIST_PHONE = 8;

    //空气质量的图片，由好几组图片组成的
    public static final int[] IMG_AIRQ = {R.drawable.tx_main_aqi_1, R.drawable.tx_main_aqi_2, R.drawable.tx_main_aqi_3, R.drawable.tx_main_aqi_4, R.drawable.tx_main_aqi_5, R.drawable.tx_main_aqi_6};
    /**
     * These five arrays each hold six entries indexed by the same level 0 to 5; level 2, for
     * example, gives tx_main_aqi_3, ic_main_aqi_3, ic_pop_aqi_3, device_bg_rea and alpha 100.
     */
    public static final int[] WORD_AIRQ = {R.drawable.ic_main_aqi_1, R.drawable.ic_main_aqi_2, R.drawable.ic_main_aqi_3, R.drawable.ic_main_aqi_4, R.drawable.ic_main_aqi_5, R.drawable.ic_main_aqi_6};
    public static final int[] POP_AIRQ = {R.drawable.ic_pop_aqi_1, R.drawable.ic_pop_aqi_2, R.drawable.ic_pop_aqi_3, R.drawable.ic_pop_aqi_4, R.drawable.ic_pop_aqi_5, R.drawable.ic_pop_aqi_6};
    /**
     * Only level 0 uses white; levels 1 to 5 share one background color.
     */
    public static final int[] BGCOLOR_AIRQ = {R.color.white, R.color.device_bg_rea, R.color.device_bg_rea, R.color.device_bg_rea, R.color.device_bg_rea, R.color.device_bg_rea};
    /**
     * Alpha rises by 25 per level, from 50 at level 0 to 175 at level 5.
     */
    public static final int[] ALPHA_AIRQ = {50, 75, 100, 125, 150, 175};

}
