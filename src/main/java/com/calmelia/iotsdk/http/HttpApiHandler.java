/*
 * Implements every IHttpApi call by building a BaseMethod and running it. Each call except
 * uploadImg asks the IMethodFactory for the method that matches a ReqType, attaches this handler
 * with setHttpApiHandler, then calls doRequest with the caller's Context, parameter, progressStr
 * and listener. setMethodFactory must run before any factory-backed call, because getMethodFactory
 * returns the field as it is and a null factory makes the call throw NullPointerException.
 * Concrete subclasses supply the BaseHttpClient and an API version string through the two abstract
 * getters.
 */
package com.calmelia.iotsdk.http;

import android.content.Context;

import com.calmelia.iotsdk.entity.jo.CmdJo;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.entity.jo.FeedbackJo;
import com.calmelia.iotsdk.entity.jo.LocationJo;
import com.calmelia.iotsdk.entity.jo.LoginJo;
import com.calmelia.iotsdk.entity.jo.ShareJo;
import com.calmelia.iotsdk.entity.jo.UserJo;
import com.calmelia.iotsdk.http.HttpResp.HttpRespListener;
import com.calmelia.iotsdk.http.v1.UploadImg;

/**
 * 描述：表示回事所有HTTP接口的汇总
 */
public abstract class HttpApiHandler implements IHttpApi {

    /**
     * Keys passed to makeHttpMethod to pick the BaseMethod. The constant, not the parameter type,
     * decides which request is built, so calls sharing a type such as LoginJo differ only by their
     * constant.
     */
    public enum ReqType {
        LOGIN, REGIST, CHECK_LOGIN_ID, UPDATE_PASSWD,FORGOT_PASSWD,
                GET_USER_INFO, UPDATE_USER_INFO, UPLOAD_IMG,
                GET_DEV_INFO, GET_DEV_BIND_LIST, UPDATE_DEVINFO,
                BIND_DEV, UNBIND_DEV, DEVICE_SENDCOMM,
                LOCK_DEV, UNLOCK_DEV,
                SHARE_CONFIRM, SHARE_CANCEL,UNBIND_DEV_MASTER,UNBIND_DEV_SLAVE,GET_DEV_SHARE_LIST,
                GET_DEV_ERR_LIST, GET_COMPANYINFO,GET_APP_NEWVER,PUT_PID_MAC,
                CHECK_SN_EXIST, GET_REDIRECT_HOST,GET_FIRMWARE_NEWVER,
                SUBMIT_FEEDBACK,GET_PM25,GET_WEATHER,GET_WEATHER_PM,
                TEST_NETSPEED

    }

    /**
     * Filled only through setMethodFactory; no default is created.
     */
    private IMethodFactory mMethodFactory;

    /**
     * Abstract here; a concrete handler supplies both, and BaseMethod subclasses can reach this
     * handler through getHttpApiHandler.
     */
    public abstract BaseHttpClient getHttpClient();
    public abstract String getApiVersion();

    public IMethodFactory getMethodFactory() {
        return mMethodFactory;
    }

    public void setMethodFactory(IMethodFactory methodFactory) {
        this.mMethodFactory = methodFactory;
    }

    /**
     * Typical shape: get a fresh method from the factory, attach this handler so getHttpApiHandler
     * is non-null throughout doRequest, then send; the LoginJo goes both to the factory and to
     * doRequest.
     */
    @Override
    public void login(Context ctx, LoginJo reqParam, int progressStr, HttpRespListener listener) {
        BaseMethod<LoginJo> method = getMethodFactory().makeHttpMethod(ReqType.LOGIN, reqParam);
        method.setHttpApiHandler(this);
        method.doRequest(ctx, reqParam, progressStr, listener);
    }

    /**
     * Takes the same LoginJo type as login; only ReqType.REGIST makes the factory build a
     * different method.
     */
    @Override
    public void register(Context ctx, LoginJo reqParam, int progressStr, HttpRespListener listener) {
        BaseMethod<LoginJo> method = getMethodFactory().makeHttpMethod(ReqType.REGIST, reqParam);
        method.setHttpApiHandler(this);
        method.doRequest(ctx, reqParam, progressStr, listener);
    }

    /**
     * Also LoginJo-based; like every call here, its result arrives only through the listener.
     */
    @Override
    public void checkLoginId(Context ctx, LoginJo reqParam, int progressStr,
                             HttpRespListener listener) {
        BaseMethod<LoginJo> method = getMethodFactory().makeHttpMethod(ReqType.CHECK_LOGIN_ID, reqParam);
        method.setHttpApiHandler(this);
        method.doRequest(ctx, reqParam, progressStr, listener);
    }

    @Override
    public void forgotPasswd(Context ctx, LoginJo reqParam, int progressStr, HttpRespListener listener) {
        BaseMethod<LoginJo> method = getMethodFactory().makeHttpMethod(ReqType.FORGOT_PASSWD, reqParam);
        method.setHttpApiHandler(this);
        method.doRequest(ctx, reqParam, progressStr, listener);
    }

    @Override
    public void updatePasswd(Context ctx, LoginJo reqParam, int progressStr,
                             HttpRespListener listener) {
        BaseMethod<LoginJo> method = getMethodFactory().makeHttpMethod(ReqType.UPDATE_PASSWD, reqParam);
        method.setHttpApiHandler(this);
        method.doRequest(ctx, reqParam, progressStr, listener);
    }

    /**
     * Takes no request parameter: the factory gets a new Object, so ReqParam resolves to Object,
     * while doRequest receives null, so getHttpClientReq sees null. getDevBindList,
     * getDevErrorList, getAppNewVer and getFirmwareNewVer repeat this pattern.
     */
    @Override
    public void getUserInfo(Context ctx, int progressStr, HttpRespListener listener) {
        BaseMethod<Object> method = getMethodFactory().makeHttpMethod(ReqType.GET_USER_INFO, new Object());
        method.setHttpApiHandler(this);
        method.doRequest(ctx, null, progressStr, listener);
    }

    /**
     * The only call that takes a UserJo.
     */
    @Override
    public void updateUserInfo(Context ctx, UserJo reqParam, int progressStr, HttpRespListener listener) {
        BaseMethod<UserJo> method = getMethodFactory().makeHttpMethod(ReqType.UPDATE_USER_INFO, reqParam);
        method.setHttpApiHandler(this);
        method.doRequest(ctx, reqParam, progressStr, listener);
    }

    /**
     * Skips the factory and builds UploadImg directly, so this is the one call here that does not
     * depend on setMethodFactory having run.
     */
    @Override
    public void uploadImg(Context ctx, String reqParam, int progressStr, HttpRespListener listener) {
        BaseMethod<String> method = new UploadImg();
        method.setHttpApiHandler(this);
        method.doRequest(ctx, reqParam, progressStr, listener);
    }

    /**
     * One of four calls taking a DevJo, with updateDevInfo, bindDev and unbindDev; they differ
     * only in ReqType.
     */
    @Override
    public void getDevInfo(Context ctx, DevJo reqParam, int progressStr, HttpRespListener listener) {
        BaseMethod<DevJo> method = getMethodFactory().makeHttpMethod(ReqType.GET_DEV_INFO, reqParam);
        method.setHttpApiHandler(this);
        method.doRequest(ctx, reqParam, progressStr, listener);
    }

    @Override
    public void getDevBindList(Context ctx, int progressStr, HttpRespListener listener) {
        BaseMethod<Object> method = getMethodFactory().makeHttpMethod(ReqType.GET_DEV_BIND_LIST, new Object());
        method.setHttpApiHandler(this);
        method.doRequest(ctx, null, progressStr, listener);
    }

    @Override
    public void getDevErrorList(Context ctx, int progressStr, HttpRespListener listener) {
        BaseMethod<Object> method = getMethodFactory().makeHttpMethod(ReqType.GET_DEV_ERR_LIST, new Object());
        method.setHttpApiHandler(this);
        method.doRequest(ctx, null, progressStr, listener);
    }

    /**
     * The devId String goes unchanged both to the factory and, as the request parameter, to
     * doRequest.
     */
    @Override
    public void getDevShareList(Context ctx,String devId, int progressStr, HttpRespListener listener) {
        BaseMethod<String> method = getMethodFactory().makeHttpMethod(ReqType.GET_DEV_SHARE_LIST,devId);
        method.setHttpApiHandler(this);
        method.doRequest(ctx,devId, progressStr, listener);
    }

    @Override
    public void updateDevInfo(Context ctx, DevJo reqParam, int progressStr, HttpRespListener listener) {
        BaseMethod<DevJo> method = getMethodFactory().makeHttpMethod(ReqType.UPDATE_DEVINFO, reqParam);
        method.setHttpApiHandler(this);
        method.doRequest(ctx, reqParam, progressStr, listener);
    }

    @Override
    public void bindDev(Context ctx, DevJo reqParam, int progressStr, HttpRespListener listener) {
        BaseMethod<DevJo> method = getMethodFactory().makeHttpMethod(ReqType.BIND_DEV, reqParam);
        method.setHttpApiHandler(this);
        method.doRequest(ctx, reqParam, progressStr, listener);
    }

    @Override
    public void unbindDev(Context ctx, DevJo reqParam, int progressStr, HttpRespListener listener) {
        BaseMethod<DevJo> method = getMethodFactory().makeHttpMethod(ReqType.UNBIND_DEV, reqParam);
        method.setHttpApiHandler(this);
        method.doRequest(ctx, reqParam, progressStr, listener);
    }

    /**
     * Takes a plain String, whereas unbindDevSlave below takes a ShareJo.
     */
    @Override
    public void unbindDevMaster(Context ctx, String reqParam, int progressStr, HttpRespListener listener) {
        BaseMethod<String> method = getMethodFactory().makeHttpMethod(ReqType.UNBIND_DEV_MASTER, reqParam);
        method.setHttpApiHandler(this);
        method.doRequest(ctx, reqParam, progressStr, listener);
    }

    @Override
    public void unbindDevSlave(Context ctx, ShareJo reqParam, int progressStr, HttpRespListener listener) {
        BaseMethod<ShareJo> method = getMethodFactory().makeHttpMethod(ReqType.UNBIND_DEV_SLAVE, reqParam);
        method.setHttpApiHandler(this);
        method.doRequest(ctx, reqParam, progressStr, listener);
    }

    @Override
    public void shareConfirm(Context ctx, String reqParam, int progressStr, HttpRespListener listener) {
        BaseMethod<String> method = getMethodFactory().makeHttpMethod(ReqType.SHARE_CONFIRM, reqParam);
        method.setHttpApiHandler(this);
        method.doRequest(ctx, reqParam, progressStr, listener);
    }



    /**
     * Pairs with shareConfirm; both take a String and differ only in ReqType.
     */
    @Override
    public void shareCancel(Context ctx, String reqParam, int progressStr, HttpRespListener listener) {
        BaseMethod<String> method = getMethodFactory().makeHttpMethod(ReqType.SHARE_CANCEL, reqParam);
        method.setHttpApiHandler(this);
        method.doRequest(ctx, reqParam, progressStr, listener);
    }

    /**
     * The command travels as a CmdJo; the reply is parsed by the factory-built method's
     * handleHttpResult.
     */
    @Override
    public void sendDevCmd(Context ctx, CmdJo reqParam, int progressStr, HttpRespListener listener) {
        BaseMethod<CmdJo> method = getMethodFactory().makeHttpMethod(ReqType.DEVICE_SENDCOMM, reqParam);
        method.setHttpApiHandler(this);
        method.doRequest(ctx, reqParam, progressStr, listener);
    }

    /**
     * lockDev and unLockDev both pass a String and differ only in ReqType.
     */
    @Override
    public void lockDev(Context ctx, String reqParam, int progressStr, HttpRespListener listener) {
        BaseMethod<String> method = getMethodFactory().makeHttpMethod(ReqType.LOCK_DEV, reqParam);
        method.setHttpApiHandler(this);
        method.doRequest(ctx, reqParam, progressStr, listener);
    }

    @Override
    public void unLockDev(Context ctx, String reqParam, int progressStr, HttpRespListener listener) {
        BaseMethod<String> method = getMethodFactory().makeHttpMethod(ReqType.UNLOCK_DEV, reqParam);
        method.setHttpApiHandler(this);
        method.doRequest(ctx, reqParam, progressStr, listener);
    }


    /**
     * Takes no parameter, like getUserInfo; doRequest receives null as the request parameter.
     */
    @Override
    public void getAppNewVer(Context ctx,int progressStr, final HttpRespListener listener) {
        BaseMethod<Object> method = getMethodFactory().makeHttpMethod(ReqType.GET_APP_NEWVER, new Object());
        method.setHttpApiHandler(this);
        method.doRequest(ctx,null, progressStr, listener);
    }

    @Override
    public void getFirmwareNewVer(Context ctx, int progressStr, final HttpRespListener listener) {
        BaseMethod<Object> method = getMethodFactory().makeHttpMethod(ReqType.GET_FIRMWARE_NEWVER, new Object());
        method.setHttpApiHandler(this);
        method.doRequest(ctx,null, progressStr, listener);
    }

    /**
     * The SN String goes straight through as the request parameter.
     */
    @Override
    public void checkSnExist(Context ctx,String reqParam, int progressStr, HttpRespListener listener) {
        BaseMethod<String> method = getMethodFactory().makeHttpMethod(ReqType.CHECK_SN_EXIST, reqParam);
        method.setHttpApiHandler(this);
        method.doRequest(ctx,reqParam, progressStr, listener);
    }

    /**
     * The only call here that uses a LocationJo, forwarded under ReqType.GET_WEATHER_PM.
     */
    @Override
    public void getWeatherPmInfo(Context ctx, LocationJo reqParam, int progressStr, HttpRespListener listener) {
        BaseMethod<LocationJo> method = getMethodFactory().makeHttpMethod(ReqType.GET_WEATHER_PM, reqParam);
        method.setHttpApiHandler(this);
        method.doRequest(ctx, reqParam, progressStr,listener);
    }

    /**
     * The only call that takes a FeedbackJo; the same object goes to both the factory and
     * doRequest.
     */
    @Override
    public void submitFeedback(Context ctx, FeedbackJo reqParam, int progressStr, final HttpRespListener listener) {
        BaseMethod<FeedbackJo> method = getMethodFactory().makeHttpMethod(ReqType.SUBMIT_FEEDBACK, reqParam);
        method.setHttpApiHandler(this);
        method.doRequest(ctx, reqParam, progressStr,listener);
    }
}
