/*
 * Static entry point for the SDK's HTTP calls: every public method takes a Context, an int pbResId
 * and an HttpResp.HttpRespListener and forwards them to one shared HttpApiHandler. That handler is
 * a V1HttpApiHandler built lazily from the Context of the first call and reused for all later
 * calls. Every method returns void, so results reach the caller only through the listener. A few
 * methods first pack loose arguments into a new request object (CmdJo, FeedbackJo or LocationJo)
 * before forwarding.
 */
package com.calmelia.iotsdk.api;

import android.content.Context;

import com.calmelia.iotsdk.entity.jo.CmdJo;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.entity.jo.FeedbackJo;
import com.calmelia.iotsdk.entity.jo.LocationJo;
import com.calmelia.iotsdk.entity.jo.LoginJo;
import com.calmelia.iotsdk.entity.jo.ShareJo;
import com.calmelia.iotsdk.entity.jo.UserJo;
import com.calmelia.iotsdk.http.HttpApiHandler;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.http.v1.V1HttpApiHandler;

/**
 * All members are static, so callers use the class name and never need an instance.
 */
public class HttpAgent {
    /**
     * Public string keys, each with a distinct value prefixed resp_; this class defines them but
     * does not read them.
     */
    public final static String EXTRA_RESP_USER_TOKEN = "resp_user_token";
    public static final String EXTRA_RESP_USER_JO = "resp_user_info";
    public static final String EXTRA_RESP_DEV_JO = "resp_dev_info";
    public static final String EXTRA_RESP_DEV_ERROR_JO = "resp_dev_error_info";
    public static final String EXTRA_RESP_SHARE_JO = "resp_share_info";
    public static final String EXTRA_RESP_APP_JO = "resp_app_info";
    public static final String EXTRA_RESP_FIRMWARE_JO = "resp_firmware_info";
    public static final String EXTRA_RESP_WEATHER_JO = "resp_weather_info";
    public static final String EXTRA_RESP_PM_JO = "resp_pm_info";
    public static final String EXTRA_RESP_WEATHER_PM_JO = "resp_weatherPM_info";
    public static final String EXTRA_RESP_HOST_JO = "resp_host_info";
    public static final String EXTRA_RESP_COMPANY_JO = "resp_company_info";

    public static final String EXTRA_RESP_USER_IMGURL = "resp_user_imgurl";

    /**
     * Cached handler shared by every method; null until getHttpApiHandler first runs, then kept
     * for as long as the class stays loaded.
     */
    private static HttpApiHandler mHandler;

    /**
     * Returns the cached handler, building a V1HttpApiHandler from the given Context only when
     * none exists yet; Contexts from later calls build nothing and are only passed on to the
     * handler method.
     */
    private static HttpApiHandler getHttpApiHandler(Context context) {
        if (mHandler == null) {
            mHandler = new V1HttpApiHandler(context);
        }
        return mHandler;
    }

    /**
     * The login-related calls (login, register, checkLoginId, forgotPasswd, updatePasswd) each
     * take a LoginJo and pass it unchanged to the same-named handler method.
     */
    public static void login(Context context, LoginJo data, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).login(context, data, pbResId, httpRespListener);
    }

    public static void register(Context context, LoginJo data, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).register(context, data, pbResId, httpRespListener);
    }

    public static void checkLoginId(Context context, LoginJo data, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).checkLoginId(context, data, pbResId, httpRespListener);
    }

    public static void forgotPasswd(Context context, LoginJo data, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).forgotPasswd(context, data, pbResId, httpRespListener);
    }

    public static void updatePasswd(Context context, LoginJo data, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).updatePasswd(context, data, pbResId, httpRespListener);
    }

    /**
     * Calls with no request object, like this one, send only the Context, pbResId and listener, so
     * the handler method alone shapes the request.
     */
    public static void getUserInfo(Context context, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).getUserInfo(context, pbResId, httpRespListener);
    }

    public static void updateUserInfo(Context context, UserJo data, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).updateUserInfo(context, data, pbResId, httpRespListener);
    }

    /**
     * imgPath goes on as a plain String; nothing here checks the path before forwarding.
     */
    public static void uploadImg(Context context, String imgPath, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).uploadImg(context, imgPath, pbResId, httpRespListener);
    }

    /**
     * Device calls taking a DevJo (getDevInfo, updateDevInfo, bindDev, unbindDev) forward it as
     * given, so the caller must fill whatever fields the handler reads.
     */
    public static void getDevInfo(Context context, DevJo data, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).getDevInfo(context, data, pbResId, httpRespListener);
    }

    public static void getDevBindList(Context context, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).getDevBindList(context, pbResId, httpRespListener);
    }

    public static void getDevErrorList(Context context, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).getDevErrorList(context, pbResId, httpRespListener);
    }

    /**
     * Calls taking a bare devId string forward it directly; unlike sendDevCmd, they build no
     * request object.
     */
    public static void getDevShareList(Context context, String devId, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).getDevShareList(context, devId, pbResId, httpRespListener);
    }

    public static void updateDevInfo(Context context, DevJo data, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).updateDevInfo(context, data, pbResId, httpRespListener);
    }

    public static void bindDev(Context context, DevJo data, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).bindDev(context, data, pbResId, httpRespListener);
    }

    public static void unbindDev(Context context, DevJo data, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).unbindDev(context, data, pbResId, httpRespListener);
    }

    public static void unbindDevMaster(Context context, String devId, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).unbindDevMaster(context, devId, pbResId, httpRespListener);
    }

    /**
     * Unlike unbindDevMaster, which takes only a devId, the slave unbind takes a ShareJo.
     */
    public static void unbindDevSlave(Context context, ShareJo data, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).unbindDevSlave(context, data, pbResId, httpRespListener);
    }

    public static void shareConfirm(Context context, String devId, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).shareConfirm(context, devId, pbResId, httpRespListener);
    }

    public static void shareCancel(Context context, String devId, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).shareCancel(context, devId, pbResId, httpRespListener);
    }

    /**
     * Wraps devId and devCmd in a new CmdJo as device_id and commandv, leaving its other fields at
     * their defaults; for example devId "d1" and devCmd "c" give device_id "d1" and commandv "c".
     */
    public static void sendDevCmd(Context context, String devId, String devCmd, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        CmdJo data = new CmdJo();
        data.device_id = devId;
        data.commandv = devCmd;
        getHttpApiHandler(context).sendDevCmd(context, data, pbResId, httpRespListener);
    }

    public static void getAppNewVer(Context context, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).getAppNewVer(context, pbResId, httpRespListener);
    }

    /**
     * Builds a new FeedbackJo from title and content; nothing here checks them, so a null argument
     * is stored as null.
     */
    public static void submitFeedback(Context context, String title, String content, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        FeedbackJo data = new FeedbackJo();
        data.title = title;
        data.content = content;
        getHttpApiHandler(context).submitFeedback(context, data, pbResId, httpRespListener);
    }

    public static void getFirmwareNewVer(Context context, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).getFirmwareNewVer(context, pbResId, httpRespListener);
    }

    public static void checkSnExist(Context context, String sn, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).checkSnExist(context, sn, pbResId, httpRespListener);
    }

    /**
     * Packs province, city and district into a new LocationJo and forwards it; no argument is
     * checked, so any may arrive as null.
     */
    public static void getWeatherPmInfo(Context context, String province, String city, String district, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        LocationJo data = new LocationJo();
        data.province = province;
        data.city = city;
        data.district = district;
        getHttpApiHandler(context).getWeatherPmInfo(context, data, pbResId, httpRespListener);
    }

    /**
     * lockDev and unLockDev differ only in which handler method receives the devId.
     */
    public static void lockDev(Context context, String devId, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).lockDev(context, devId, pbResId, httpRespListener);
    }

    public static void unLockDev(Context context, String devId, int pbResId, HttpResp.HttpRespListener httpRespListener) {
        getHttpApiHandler(context).unLockDev(context, devId, pbResId, httpRespListener);
    }

}
