/*
 * Singleton hub that turns SDK events into Android Handler messages for the host UI and runs SDK
 * start-up and teardown. The host supplies a Context, held weakly, and a UI Handler. Each posting
 * method returns early when the Handler is null and otherwise sends a Message whose what code,
 * arg1 and obj carry the event. As an SDKLifeCallback it stores a test token on start when
 * configured. On destroy it shuts down the shared thread pool, stops the MQTT service if push is
 * enabled and drops the Handler.
 */
package com.calmelia.iotsdk.manage;

import android.content.Context;
import android.os.Handler;

import com.calmelia.iotsdk.api.SDKLifeCallback;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.consts.ErrorConst;
import com.calmelia.iotsdk.entity.CmdInfo;
import com.calmelia.iotsdk.entity.DevInfo;
import com.calmelia.iotsdk.entity.ErrorInfo;
import com.calmelia.iotsdk.entity.jo.LoginJo;
import com.calmelia.iotsdk.entity.jo.UserJo;
import com.calmelia.iotsdk.persist.PersistClient;
import com.calmelia.iotsdk.push.MqttService;
import com.calmelia.iotsdk.socket.packet.InPacket;
import com.calmelia.iotsdk.socket.packet.OutPacket;
import com.calmelia.iotsdk.thread.ThreadPoolManager;
import com.calmelia.iotsdk.util.CommUtils;
import com.calmelia.iotsdk.util.SyncLock;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Random;

/**
 * <BR/>
 *     功能描述: 业务逻辑管理类
 * <BR/>
 */
public class BizManager implements SDKLifeCallback {

    /**
     * Created when the class loads, so getInstance needs no locking and never returns null.
     */
    private static BizManager mInstance = new BizManager();
    private Handler mUIHandler;
    /**
     * The weak reference lets the host Context be collected; getContext then returns null, which
     * initCrashCollection and CloudManager check for.
     */
    private WeakReference<Context> mContext;

    public static BizManager getInstance() {
        return mInstance;
    }

    public void setUIHandler(Handler handler) {
        this.mUIHandler = handler;
    }

    public void setContexnt(Context context){
        this.mContext = new WeakReference<Context>(context);
    }

    public Context getContext() {
        return mContext == null ? null : mContext.get();
    }

    /**
     * 产生一个2个字节的随机整型数，用作报文包的sn
     * @return int
     */
    public int getRandomSn() {
        Random random = new Random();
        // The bound is exclusive, giving 0 to 65535, the full 16-bit range; nothing records
        // earlier values, so two packets can get the same sn.
        return random.nextInt(65536);
    }

    private BizManager() {

    }

    public void init() {
        //星空SDK全局初始化...
        //取决于宿主app是否使用bugly KEY 决定星空是否开启bugly
        if (SkySDK.getConfig().hasCrashCollect()) {
            // setContexnt must be called first, or initCrashCollection finds no Context and
            // returns without setting anything up.
            initCrashCollection();
        }
    }

    private void start() {
        //如果使用来自后台的固定TOKEN,则自动登录
        if (SkySDK.getConfig().isUseTestToken()) {
            // Reached only through onSdkStart, when the config asks for a fixed test token.
            initTestToken();
        }
    }

    private void initTestToken(){
        LoginJo loginJo = new LoginJo();
        loginJo.token = "YOUR_TEST_TOKEN";
        // The token is stored before notifyToken because the waiter released by it, the
        // CloudManager sync task, reads LoginJo back from storage right after waking.
        PersistClient.update(getContext(), loginJo);

        //同步TOKEN值，使wait方法得以执行
        SyncLock.getInstance().notifyToken();
    }

    /**
     * 决定是否初始化bugly
     */
    private void initCrashCollection() {

        // Both the stored user and the manifest key are read through the Context, so without one
        // there is nothing to set up.
        if (BizManager.getInstance().getContext() == null) {
            return;
        }

        //从本地获取USERJO，根据手机号Bugly
        UserJo userInfo = PersistClient.read(BizManager.getInstance().getContext(), UserJo.class);
        //从MANIFEST中动态获取BUGLY的KEY来初始化
        String buglyKey = CommUtils.getBuglyAppId(BizManager.getInstance().getContext());

        if (buglyKey != null) {
            // This false is the crash library's own debug flag and is unrelated to
            // SkyLog.isDebugModel.
            boolean isDebugModel = false;
            CrashReport.initCrashReport(BizManager.getInstance().getContext(), buglyKey, isDebugModel);

            // A user id is set only when a stored UserJo has a phone number; otherwise reports
            // carry no user id.
            if (userInfo != null && userInfo.user_phone != null) {
                CrashReport.setUserId(userInfo.user_phone);
            }
        }
    }

    public void clear() {

    }

    /**
     * 释放资源，退出SDK时调用
     */
    public void finallize() {

        // Shuts down the shared pool that SkyLog writes and the CloudManager sync task are
        // submitted to.
        ThreadPoolManager.getInstance().finallize();

        if (SkySDK.getConfig().isEnableMqttPush()) {
            // Reads the weakly held Context directly, so with MQTT push enabled setContexnt must
            // have been called before destroy.
            MqttService.actionStop(mContext.get());
        }

        // With the handler cleared, every later posting callback returns at its null check.
        mUIHandler = null;
    }

    @Override
    public void onSdkStart() {
        start();
    }

    @Override
    public void onSdkResume() {

    }

    @Override
    public void onSdkPause() {

        clear();

    }

    @Override
    public void onSdkDestroy() {
        finallize();
    }

    /**
     * 回调-发现新设备
     * @deprecated 该回调移入局域网层调用
     * */
    @Deprecated
    public void onDiscoverNewDevice(DevInfo deviceInfo) {
        if (mUIHandler == null || deviceInfo == null || deviceInfo.getMac() == null) {
            return;
        }

        // Sends what 1 with the DevInfo as obj; devices without a MAC are dropped before reaching
        // the UI.
        mUIHandler.obtainMessage(1, deviceInfo).sendToTarget();
    }

    public void onConnectCloudError(int errType, String errMsg) {

    }

    public void onConnectApError(int errType, String errMsg) {
        if (mUIHandler == null) {
            return;
        }

        ErrorInfo errInfo = new ErrorInfo();
        errInfo.setErrType(errType);
        errInfo.setErrStr(errMsg);

        // Message what values are codes the UI handler must match; arg1 of 0 marks a failure.
        mUIHandler.obtainMessage(528, 0, 0, errInfo).sendToTarget();
    }

    /**
     * 属性-手机与设备连接成功
     * @param devKey
     * @deprecated 该回调移入局域网层调用
     */
    @Deprecated
    public void onConnectDeviceSuccess(String devKey) {
        if (mUIHandler == null) {
            return;
        }
        // arg1 is 1 for success and 0 for failure on the same what code 513; obj is an ErrorInfo
        // holding the device key either way.
        ErrorInfo errInfo = new ErrorInfo();
        errInfo.setDevKey(devKey);
        mUIHandler.obtainMessage(513, 1, -1, errInfo).sendToTarget();
    }

    /**
     * 属性-手机与设备连接失败
     * @param devKey
     * @param errType
     * @param errMsg
     * @deprecated 该回调移入局域网层调用
     */
    @Deprecated
    public void onConnectDeviceError(String devKey, int errType, String errMsg) {
        if (mUIHandler == null) {
            return;
        }

        ErrorInfo errInfo = new ErrorInfo();
        errInfo.setDevKey(devKey);
        errInfo.setErrType(errType);
        errInfo.setErrStr(errMsg);

        // Uses the same what code as onConnectDeviceSuccess; arg1 of 0 tells the handler this is
        // the failure case.
        mUIHandler.obtainMessage(513, 0, -1, errInfo).sendToTarget();
    }

    /**
     * 属性-手机与设备断开连接
     * @param devKey
     * @param errType
     * @param errMsg
     * @deprecated 该回调移入局域网层调用
     */
    @Deprecated
    public void onDeviceDisconnected(String devKey, int errType, String errMsg) {
        if (mUIHandler == null) {
            return;
        }

        ErrorInfo errInfo = new ErrorInfo();
        errInfo.setDevKey(devKey);
        errInfo.setErrType(errType);
        errInfo.setErrStr(errMsg);

        // Disconnection uses its own what code with no arg1 flag; the ErrorInfo carries the key,
        // type and message.
        mUIHandler.obtainMessage(514, errInfo).sendToTarget();
    }

    public void onSendCmdSuccess(CmdInfo cmdInfo) {
        if (mUIHandler == null) {
            return;
        }
        // On success obj is the CmdInfo itself, but onSendCmdError sends a HashMap on the same
        // what code, so the handler must check arg1 before casting obj.
        mUIHandler.obtainMessage(257, 1, -1, cmdInfo).sendToTarget();
    }

    public void onSendCmdError(CmdInfo cmdInfo, int errType, String errMsg) {
        if (mUIHandler == null) {
            return;
        }

        // A Message carries one obj, so the failed command and its error travel together in a map
        // under KEY_CMDINFO and KEY_ERR.
        HashMap<String, Object> map = new HashMap<>();
        ErrorInfo errInfo = new ErrorInfo();
        errInfo.setErrType(errType);
        errInfo.setErrStr(errMsg);
        map.put("KEY_CMDINFO", cmdInfo);
        map.put("KEY_ERR", errInfo);
        mUIHandler.obtainMessage(257, 0, -1, map).sendToTarget();

    }

    public void onSendConfResult(CmdInfo confInfo, int retCode) {
        if (mUIHandler == null) {
            return;
        }
        // Here arg1 passes retCode through unchanged, so it is a result code rather than a 1/0
        // flag.
        mUIHandler.obtainMessage(258, retCode, -1, confInfo).sendToTarget();
    }

    public void onRecvDevStatus(DevInfo devInfo) {
        if (mUIHandler == null || devInfo == null) {
            return;
        }
        mUIHandler.obtainMessage(273, devInfo).sendToTarget();
    }

    public void onChangeNetStatus(DevInfo.DevNetStatus netStatus) {
        if (mUIHandler == null || netStatus == null) {
            return;
        }
        // Forwards the network-status value as obj, and drops null statuses.
        mUIHandler.obtainMessage(515, netStatus).sendToTarget();
    }

    /**
     * 回调-错误信息
     * @param errType
     * @param errMsg
     */
    public void onRecvError(ErrorConst errType, String errMsg) {

    }

    /**
     * 回调-错误信息
     * @param errType
     * @param errMsg
     */
    public void onSDKError(ErrorConst errType, String errMsg) {

    }

    /**
     * UDP广播协议遥控数据
     * @param packet
     * @deprecated 调试方法入口
     */
    @Deprecated
    public void onRecvUDPPacket(InPacket packet) {
        if (mUIHandler == null) {
            return;
        }
        // Decodes the packet bytes with the platform default charset; each debug entry has its own
        // what code, separating UDP received, TCP received and TCP sent.
        mUIHandler.obtainMessage(33025, new String(packet.getContent())).sendToTarget();
    }

    /**
     * 接收TCP协议遥控数据
     * @param packet
     * @deprecated 调试方法入口
     */
    @Deprecated
    public void onRecvTCPPacket(InPacket packet) {
        if (mUIHandler == null) {
            return;
        }
        mUIHandler.obtainMessage(33041, new String(packet.getContent())).sendToTarget();
    }

    /**
     * 发送TCP协议遥控数据
     * @param packet
     * @deprecated 调试方法入口
     */
    @Deprecated
    public void onSendTCPPacket(OutPacket packet) {
        if (mUIHandler == null) {
            return;
        }
        mUIHandler.obtainMessage(33042, new String(packet.getContent())).sendToTarget();
    }
}
