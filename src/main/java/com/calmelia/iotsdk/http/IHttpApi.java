/*
 * Declares the app's HTTP operations: login and passwords, user profile, image upload, device
 * info, binding, sharing, locking and commands, version checks, SN checks, weather data and
 * feedback. HttpApiHandler implements each method by delegating to a BaseMethod. Every method
 * returns void, and the outcome comes only through HttpResp.HttpRespListener, which BaseMethod
 * calls with an HttpResp.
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

/**
 * As HttpApiHandler implements it, each method drops the call silently when ctx is null. When ctx
 * is an AbsBaseActivity, a progressStr above zero shows progress, and no connectivity shows a
 * retry dialog instead of sending. Methods without a request parameter send null. The listener
 * hears nothing if the request cannot be built or the response is null, and on failure it still
 * gets an HttpResp that handleHttpResult never filled.
 */
public interface IHttpApi {

    /**
     * 登录
     */
    void login(Context ctx, LoginJo reqParam, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 注册
     */
    void register(Context ctx, LoginJo reqParam, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 检查登录名是否已注册过
     */
    void checkLoginId(Context ctx, LoginJo reqParam, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 忘记密码
     */
    void forgotPasswd(Context ctx, LoginJo reqParam, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 更新密码
     */
    void updatePasswd(Context ctx, LoginJo reqParam, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 获取用户个人信息
     */
    void getUserInfo(Context ctx, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 更新用户个人信息
     */
    void updateUserInfo(Context ctx, UserJo reqParam, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 上传图片
     */
    void uploadImg(Context ctx, String reqParam, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 获取设备信息
     */
    void getDevInfo(Context ctx, DevJo reqParam, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 获取绑定的设备列表信息
     */
    void getDevBindList(Context ctx, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 获取故障状态设备列表信息
     */
    void getDevErrorList(Context ctx, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 获取设备被共享账户列表
     */
    void getDevShareList(Context ctx, String reqParam, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 更新设备信息
     */
    void updateDevInfo(Context ctx, DevJo reqParam, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 绑定设备
     */
    void bindDev(Context ctx, DevJo reqParam, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 解绑设备
     */
    void unbindDev(Context ctx, DevJo reqParam, int progressStr, HttpResp.HttpRespListener listener);
    /**
     * 解绑设备主设备
     */
    void unbindDevMaster(Context ctx, String reqParam, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 解绑设备从设备
     */
    void unbindDevSlave(Context ctx, ShareJo reqParam, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 接受设备共享
     */
    void shareConfirm(Context ctx, String reqParam, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 忽略设备共享
     */
    void shareCancel(Context ctx, String reqParam, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 发送设备指令
     */
    void sendDevCmd(Context ctx, CmdJo reqParam, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 锁定设备
     */
    void lockDev(Context ctx, String reqParam, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 解锁设备
     */
    void unLockDev(Context ctx, String reqParam, int progressStr, HttpResp.HttpRespListener listener);

    /**
     * 获取app最新版本信息
     */
    void getAppNewVer(Context ctx,int progressStr, final HttpResp.HttpRespListener listener);

    /**
     * 获取设备固件最新版本信息
     */
    void getFirmwareNewVer(Context ctx, int progressStr, final HttpResp.HttpRespListener listener);

    /**
     * 检查SN是否存在
     */
    void checkSnExist(Context ctx,String reqParam, int progressStr, final HttpResp.HttpRespListener listener);

    /**
     * 获取天气及污染信息
     */
    void getWeatherPmInfo(Context ctx, LocationJo reqParam, int progressStr, final HttpResp.HttpRespListener listener);

    /**
     * 提交意见建议
     */
    void submitFeedback(Context ctx, FeedbackJo reqParam, int progressStr, final HttpResp.HttpRespListener listener);

}
