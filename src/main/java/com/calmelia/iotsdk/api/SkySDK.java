/*
 * Runs the SDK as one static facade. It holds a shared config, a coarse run status, a finer detail
 * status and a set of app callbacks. startSDK, resumeSDK, pauseSDK and stopSDK move the status
 * between STOP, START and PAUSE. Each change that takes effect is passed to the Biz, Network,
 * Push, Cloud and ApModule managers, in that order. The managers report back by posting Messages
 * to an SDKHandler installed on BizManager, which switches on message.what and forwards each event
 * to every registered Callback. The remaining static methods and MqttHandler pass device, AP and
 * subscription calls straight to the matching manager.
 */
package com.calmelia.iotsdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calmelia.iotsdk.entity.CmdInfo;
import com.calmelia.iotsdk.entity.DevInfo;
import com.calmelia.iotsdk.entity.ErrorInfo;
import com.calmelia.iotsdk.entity.ModConfInfo;
import com.calmelia.iotsdk.log.SkyLog;
import com.calmelia.iotsdk.manage.ApModuleManager;
import com.calmelia.iotsdk.manage.BizManager;
import com.calmelia.iotsdk.manage.CloudManager;
import com.calmelia.iotsdk.manage.NetworkManager;
import com.calmelia.iotsdk.manage.PushManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SkySDK {

    /**
     * Log tag used for the start, resume, pause and destroy log lines.
     */
    private static final String TAG = "DEBUG_SDK";

    // SDK的配置信息
    private static SDKConfig mConfig = new SDKConfig();
    // SDK运行状态
    private static Status mSDKStatus = Status.STOP;
    // SDK细分状态
    private static DetailStatus mSDKDetailStatus = DetailStatus.NORMAL;
    // SDK的回调列表
    private static Set<Callback> mCallbacks = new CopyOnWriteArraySet<Callback>();

    /**
     * ============================================
     * <SDK入口，通常直接调用startSDK函数即可>
     * ============================================
     * */
    public static Status getSDKStatus() {
        // The status starts as STOP, so the first startSDK call goes through the full start path.
        // It changes only through startSDK, resumeSDK, pauseSDK and stopSDK.
        return mSDKStatus;
    }

    /**
     * Nothing shown here reads the detail status except this getter; it is stored only through
     * setSDKDetailStatus.
     */
    public static DetailStatus getSDKDetailStatus() {
        return mSDKDetailStatus;
    }

    /**
     * Only stores the value; no manager is notified and the run status is unaffected.
     */
    public static void setSDKDetailStatus(DetailStatus detailStatus) {
        mSDKDetailStatus = detailStatus;
    }

    public static SDKConfig getConfig() {
        // Recreates a default SDKConfig if the field was ever left null, so callers always get an
        // object back.
        if (mConfig == null) {
            mConfig = new SDKConfig();
        }
        return mConfig;
    }

    public static Set<Callback> getCallbacks() {
        // Returns the live set, not a copy, so adding or removing through it changes who receives
        // events.
        return mCallbacks;
    }

    public static void addCallback(Callback callback) {
        // Recreates the set if it was nulled, so registration can't fail on a missing set.
        if (mCallbacks == null) {
            mCallbacks = new CopyOnWriteArraySet<Callback>();
        }
        // Set semantics mean registering the same callback twice delivers each event to it once. A
        // null entry is accepted here; the handler drops it the first time it dispatches.
        mCallbacks.add(callback);
    }

    public static void removeCallback(Callback callback) {
        if (mCallbacks != null) {
            mCallbacks.remove(callback);
        }
    }

    /**
     * 初始化SDK
     * */
    public static void initSDK(Context context) {
        initSDK(context, null);
    }
    /**
     * A non-null config replaces the current one and null keeps the existing one. Then BizManager
     * gets the context and a new SDKHandler, and init runs. The Handler is built with no Looper
     * argument, so it binds to the calling thread's Looper and must be created on a thread that
     * has one, usually the main thread.
     */
    public static void initSDK(Context context, SDKConfig config) {
        if (config != null) {
            mConfig = config;
        }
        if (mConfig == null) {
            mConfig = new SDKConfig();
        }
        BizManager.getInstance().setContexnt(context);
        BizManager.getInstance().setUIHandler(new SDKHandler());
        BizManager.getInstance().init();
    }

    /**
     * 启动SDK
     * @param context
     */
    public static void startSDK(Context context) {
        startSDK(context, null, null);
    }

    public static void startSDK(Context context, Callback callback) {
        startSDK(context, callback, null);
    }
    public static void startSDK(Context context, SDKConfig config) {
        startSDK(context, null, config);
    }

    /**
     * A null context returns at once, and in that case the callback and config are not applied
     * either. Otherwise the callback is registered and the config replaced before the status
     * check. So a call on an already started SDK still adds the callback, but the managers are not
     * told about the new config.
     */
    public static void startSDK(Context context, Callback callback, SDKConfig config) {
        if (context == null) {
            return;
        }

        if (callback != null) {
            addCallback(callback);
        }
        if (config != null) {
            mConfig = config;
        }

        // STOP (or a null status) leads to the full start. PAUSE is routed to resumeSDK. START
        // does nothing. Example: start, pause, then start again gives START, then PAUSE, then
        // START, with fireSdkResume called rather than fireSdkStart.
        if (mSDKStatus == null || mSDKStatus == Status.STOP) {
            mSDKStatus = Status.START;
            SkyLog.e(TAG,"SDK Started!");
            fireSdkStart(context);
        } else if (mSDKStatus == Status.PAUSE) {
            resumeSDK(context);
        }
    }

    /**
     * Resuming a stopped SDK calls startSDK(context) with no callback or config. startSDK only
     * calls back here from PAUSE, and this method only calls startSDK from STOP or null, so the
     * two never loop.
     */
    public static void resumeSDK(Context context) {
        if (mSDKStatus != null) {
            switch (mSDKStatus) {
                case STOP:
                    //当停止SDK的话，需要重新启动SDK
                    startSDK(context);
                    break;
                case START:
                    break;
                case PAUSE:
                    mSDKStatus = Status.START;
                    SkyLog.e(TAG,"SDK Resumed!");
                    fireSdkResume(context);
                    break;
            }
        } else {
            //状态为空时，也让startSDK直接运行起来
            startSDK(context);
        }
    }

    /**
     * Only START becomes PAUSE; pausing while stopped or already paused does nothing and sends
     * nothing to the managers.
     */
    public static void pauseSDK() {
        if (mSDKStatus != null) {
            switch (mSDKStatus) {
                case STOP:
                    break;
                case START:
                    mSDKStatus = Status.PAUSE;
                    SkyLog.e(TAG,"SDK Paused!");
                    fireSdkPause();
                    break;
                case PAUSE:
                    break;
            }
        }
    }

    /**
     * Both START and PAUSE go straight to STOP and fireSdkDestroy, with no resume step between.
     * Registered callbacks are kept, so a later startSDK delivers to them again.
     */
    public static void stopSDK() {
        if (mSDKStatus != null) {
            switch (mSDKStatus) {
                case STOP:
                    break;
                case PAUSE:
                case START:
                    mSDKStatus = Status.STOP;
                    SkyLog.e(TAG,"SDK Destroy!");
                    fireSdkDestroy();
                    break;
            }
        }
    }

    @Deprecated
    public static void startDiscoverDevice() {
        // Older entry points that forward directly to NetworkManager without looking at the SDK
        // status.
        NetworkManager.getInstance().startBroadcasterAndReceiver();
    }

    @Deprecated
    public static void stopDiscoverDevice() {
        NetworkManager.getInstance().stopBroadcasterAndReceiver();
    }

    @Deprecated
    public static void startConnectDevice(String imei) {
        // Passes the IMEI and a fixed true flag to NetworkManager.startConnect.
        NetworkManager.getInstance().startConnect(imei, true);
    }

    @Deprecated
    public static void stopConnectDevice(String imei) {
        NetworkManager.getInstance().stopConnect(imei);
    }

    public static void smartApConfig(ModConfInfo info, ApModuleManager.ApModeListener l) {
        // Results come back through the listener given here, not through the Callback set.
        ApModuleManager.getInstance().startSmartApConfig(info, l);
    }

    public static DevInfo.DevNetStatus getDevNetStatWithMac(String devMac) {
        // Looks the MAC up in NetworkManager's device cache and casts the entry to DevInfo before
        // reading its network status.
        DevInfo devInfo = (DevInfo) NetworkManager.getInstance().getDevCache().find(devMac);
        return devInfo.getDevNetStat();
    }

    public static void sendCmdToDevice(CmdInfo cmd) {
        // Command results come back later as message 257 through onSendDevCmdResult.
        NetworkManager.getInstance().sendCommandAuto(cmd);
    }

    public static void sendConfigToModule(CmdInfo cmd) {
        // Module config results come back later as message 258 through onSendModConfigResult.
        NetworkManager.getInstance().sendModuleConfig(cmd);
    }

    /**
     * SDK的回调接口
     */
    public static abstract class Callback {
        /**
         * 发现设备的回调
         * */
        @Deprecated
        public void onDiscoverNewDevice(DevInfo devInfo) {}

        /**
         * 接收设备状态信息。由于我们不知道设备会上报些什么信息
         * 到APP，所以特定义这个方法让APP获取到外面，至于它是什么信息
         * 可以由APP自行识别
         * */
        public abstract void onRecvDevStatus(DevInfo status);
        /**
         * Receives the raw JSON status string from message 274; empty by default, so subclasses
         * override it only if they want the text form.
         */
        public void onRecvDevStatus(String jsonStatus){}

        /**
         * 模组配置结果
         * @param cmdInfo
         * @param modConfRet
         * */
        public void onSendModConfigResult(CmdInfo cmdInfo, int modConfRet) {}

        /**
         * 发送给设备的命令，结果回调方法
         * @param cmdInfo       需要发送的命令
         * @param isSuccess     是否成功
         * @param errorInfo     错误信息
         * */
        public abstract void onSendDevCmdResult(CmdInfo cmdInfo, boolean isSuccess, ErrorInfo errorInfo);

        /**
         * 监听设备网络状态变化的监听方法
         * @param status
         * */
        public void onChangeNetStatus(DevInfo.DevNetStatus status) {
            // Default handling for message 515. It wraps the network status in a new DevInfo
            // carrying the id, MAC and status, with null device data, and hands it to
            // onRecvDevStatus. A subclass that doesn't override this gets network changes through
            // its status callback and must allow for null devData.
            DevInfo devInfo = new DevInfo();
            devInfo.setId(status.devId);
            devInfo.setMac(status.devMac);
            devInfo.setDevNetStat(status);
            devInfo.setDevData(null);
            onRecvDevStatus(devInfo);
        }

        /**
         * 连接设备的结果
         * @param devImei
         * @param isSuccess
         * @param errorInfo
         */
        @Deprecated
        public void onConnectDeviceResult(String devImei, boolean isSuccess, ErrorInfo errorInfo) {}

        /**
         * 设备连接断开的回调方法
         * @param devImei
         * @param errorInfo
         */
        @Deprecated
        public void onDeviceDisconnected(String devImei, ErrorInfo errorInfo) {}

        /**=======以下是原始回调方法，不建议使用===========*/
        /**
         * 原始回调，接收TCP的内容
         * @param data
         */
        @Deprecated
        public void onTCPReceive(String data) {}

        /**
         * 原始回调，发送TCP的内容
         * @param data
         */
        @Deprecated
        public void onTCPSend(String data) {}

        /**
         * 原始回调，接收UDP广播的内容
         * @param data
         */
        @Deprecated
        public void onBroadcastReceive(String data) {}
    }

    /**
     * AP模式连接Model时的扩展Callback方法
     * */
    public static abstract class CallbackAP extends Callback {
        /**
         * Called only for message 528, and only on callbacks that are CallbackAP instances.
         */
        public abstract void onConnectApResult(boolean isSuccess, ErrorInfo errorInfo);
        /**
         * Called only for message 529, on CallbackAP instances.
         */
        public abstract void onApDisconnected(ErrorInfo errorInfo);

        /**
         * These empty overrides mean an AP callback must implement only the two AP methods and
         * onRecvDevStatus. In particular onSendDevCmdResult, which is abstract in Callback, is
         * given an empty body here.
         */
        @Override
        public void onDeviceDisconnected(String devImei, ErrorInfo errorInfo) {}
        @Override
        public void onDiscoverNewDevice(DevInfo devInfo) {}
        @Override
        public void onConnectDeviceResult(String devImei, boolean isSuccess, ErrorInfo errorInfo) {}
        @Override
        public void onSendDevCmdResult(CmdInfo cmdInfo, boolean isSuccess, ErrorInfo errorInfo) {}
    }

    public static class MqttHandler {
        /**
         * Static pass-throughs to PushManager; they don't check the SDK status.
         */
        public static void subcribe(String imei) {
            PushManager.getInstance().subDevice(imei);
        }

        public static void subcribe(String[] imeis) {
            PushManager.getInstance().subDevices(imeis);
        }

        public static void unSubcribe(String imei) {
            PushManager.getInstance().unsubDevice(imei);
        }
    }


    /**
     * ======以下方法内容主要是传递启动过程给到各个Manager===============
     * */
    private static void fireSdkStart(Context context) {
        // Sets the context and a fresh SDKHandler again on every start, so startSDK works without
        // an earlier initSDK. Each start replaces the previous handler.
        BizManager.getInstance().setContexnt(context);
        BizManager.getInstance().setUIHandler(new SDKHandler());

        // BizManager is notified first; the same manager order is used by resume, pause and
        // destroy.
        BizManager.getInstance().onSdkStart();
        NetworkManager.getInstance().onSdkStart();
        PushManager.getInstance().onSdkStart();
        CloudManager.getInstance().onSdkStart();
        ApModuleManager.getInstance().onSdkStart();
    }

    private static void fireSdkResume(Context context) {
        // Resume refreshes only the context; the handler set at start stays in place.
        BizManager.getInstance().setContexnt(context);

        BizManager.getInstance().onSdkResume();
        NetworkManager.getInstance().onSdkResume();
        PushManager.getInstance().onSdkResume();
        CloudManager.getInstance().onSdkResume();
        ApModuleManager.getInstance().onSdkResume();
    }

    private static void fireSdkPause() {
        // Pause needs no context, so nothing on BizManager is reset before the managers are
        // notified.
        BizManager.getInstance().onSdkPause();
        NetworkManager.getInstance().onSdkPause();
        PushManager.getInstance().onSdkPause();
        CloudManager.getInstance().onSdkPause();
        ApModuleManager.getInstance().onSdkPause();
    }

    private static void fireSdkDestroy() {
        // Destroy notifies the managers but leaves the handler, context and callback set as they
        // are.
        BizManager.getInstance().onSdkDestroy();
        NetworkManager.getInstance().onSdkDestroy();
        PushManager.getInstance().onSdkDestroy();
        CloudManager.getInstance().onSdkDestroy();
        ApModuleManager.getInstance().onSdkDestroy();
    }

    /**
     * SDKHandler 用以封装获取各管理线程的回调内容
     */
    private static class SDKHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Runs on the Looper thread the handler was created on. Each case walks mCallbacks,
            // and the copy-on-write iterator walks a snapshot, so removing null entries inside the
            // loop is allowed and the loop still finishes.
            boolean isSuccess;
            ErrorInfo error;
            String devImei;
            switch (message.what) {
                case 1:{   //搜索设备回调
                    // Device-found events are forwarded only when obj is a DevInfo; any other
                    // payload is dropped.
                    if (message.obj instanceof DevInfo) {
                        DevInfo devInfo = (DevInfo)message.obj;
                        if (mCallbacks != null) {
                            for (SkySDK.Callback callback : mCallbacks) {
                                if (callback == null) {
                                    mCallbacks.remove(callback);
                                    continue;
                                }
                                callback.onDiscoverNewDevice(devInfo);
                            }
                        }
                    }
                    break;
                }

                case 513:{  //设备连接结果
                    if (message.obj instanceof ErrorInfo) {
                        error = (ErrorInfo)message.obj;
                        // The device IMEI is taken from the ErrorInfo's device key, and arg1 == 1
                        // means success. Callbacks receive null as the error argument here, unlike
                        // case 514, which passes the ErrorInfo on.
                        devImei = error.getDevKey();
                        isSuccess = message.arg1 == 1;
                        if (mCallbacks != null) {
                            for (SkySDK.Callback callback : mCallbacks) {
                                if (callback == null) {
                                    mCallbacks.remove(callback);
                                    continue;
                                }
                                callback.onConnectDeviceResult(devImei, isSuccess, null);
                            }
                        }
                    }
                    break;
                }

                case 514: {   //设备连接断开
                    if (message.obj instanceof ErrorInfo) {
                        error = (ErrorInfo)message.obj;
                        // The same ErrorInfo that supplies the device key is passed on as the
                        // error.
                        devImei = error.getDevKey();
                        if (mCallbacks != null) {
                            for (SkySDK.Callback callback : mCallbacks) {
                                if (callback == null) {
                                    mCallbacks.remove(callback);
                                    continue;
                                }
                                callback.onDeviceDisconnected(devImei, error);
                            }
                        }
                    }
                    break;
                }

                case 273:{   //设备状态
                    // obj is cast without an instanceof check, so senders must put a DevInfo (or
                    // null) here.
                    DevInfo devInfo = (DevInfo)message.obj;
                    if (mCallbacks != null) {
                        for (SkySDK.Callback callback : mCallbacks) {
                            if (callback == null) {
                                mCallbacks.remove(callback);
                                continue;
                            }
                            callback.onRecvDevStatus(devInfo);
                        }
                    }
                    break;
                }

                case 274:{ //设备状态的JSON内容
                    // obj is cast straight to String and goes to the String overload of
                    // onRecvDevStatus.
                    String statusStr = (String)message.obj;
                    if (mCallbacks != null) {
                        for (SkySDK.Callback callback : mCallbacks) {
                            if (callback == null) {
                                mCallbacks.remove(callback);
                                continue;
                            }
                            callback.onRecvDevStatus(statusStr);
                        }
                    }
                    break;
                }

                case 515:{ //设备网络状态变化
                    // Each callback's onChangeNetStatus is called; the default one turns this into
                    // an onRecvDevStatus(DevInfo) call.
                    DevInfo.DevNetStatus status = (DevInfo.DevNetStatus)message.obj;
                    if (mCallbacks != null) {
                        for (SkySDK.Callback callback : mCallbacks) {
                            if (callback == null) {
                                mCallbacks.remove(callback);
                                continue;
                            }
                            callback.onChangeNetStatus(status);
                        }
                    }
                    break;
                }

                case 257: {     //发送给设备的命令的结果
                    // obj is either a HashMap with KEY_CMDINFO and KEY_ERR entries or a bare
                    // CmdInfo; any other payload leaves both null. Example: arg1 = 1 with a bare
                    // CmdInfo gives onSendDevCmdResult(cmd, true, null), while arg1 = 0 with a map
                    // gives the mapped command and error.
                    isSuccess = message.arg1 == 1;
                    CmdInfo cmdInfo = null;
                    ErrorInfo errorInfo = null;
                    if (message.obj instanceof HashMap) {
                        Map<String, Object> map = (HashMap)message.obj;
                        cmdInfo = (CmdInfo)map.get("KEY_CMDINFO");
                        errorInfo = (ErrorInfo) map.get("KEY_ERR");
                    }else if (message.obj instanceof CmdInfo) {
                        cmdInfo = (CmdInfo)message.obj;
                    }
                    if (mCallbacks != null) {
                        for (SkySDK.Callback callback : mCallbacks) {
                            if (callback == null) {
                                mCallbacks.remove(callback);
                                continue;
                            }
                            callback.onSendDevCmdResult(cmdInfo, isSuccess, errorInfo);
                        }
                    }
                    break;
                }

                case 258: { //模组配置的结果
                    // arg1 is passed on unchanged as the module config result code, and obj is
                    // cast directly to CmdInfo.
                    int status = message.arg1;
                    CmdInfo cmdInfo = (CmdInfo)message.obj;
                    if (mCallbacks != null) {
                        for (SkySDK.Callback callback : mCallbacks) {
                            if (callback == null) {
                                mCallbacks.remove(callback);
                                continue;
                            }
                            callback.onSendModConfigResult(cmdInfo, status);
                        }
                    }
                    break;
                }

                /**************以下是原始回调方法，不建议使用*******************/
                case 33025:{  //原始方法，接收UDP广播的数据
                    // Raw UDP broadcast text is forwarded only when obj is a String.
                    if (message.obj instanceof String) {
                        String content = (String)message.obj;
                        if (mCallbacks != null) {
                            for (SkySDK.Callback callback : mCallbacks) {
                                if (callback == null) {
                                    mCallbacks.remove(callback);
                                    continue;
                                }
                                callback.onBroadcastReceive(content);
                            }
                        }
                    }
                    break;
                }

                case 33041:{  //原始方法，接收TCP的数据
                    // Raw received TCP text is forwarded only when obj is a String.
                    if (message.obj instanceof String) {
                        String content = (String)message.obj;
                        if (mCallbacks != null) {
                            for (SkySDK.Callback callback : mCallbacks) {
                                if (callback == null) {
                                    mCallbacks.remove(callback);
                                    continue;
                                }
                                callback.onTCPReceive(content);
                            }
                        }
                    }
                    break;
                }

                case 33042:{   //原始方法，发送TCP的数据
                    // Raw sent TCP text is forwarded only when obj is a String.
                    if (message.obj instanceof String) {
                        String content = (String)message.obj;
                        if (mCallbacks != null) {
                            for (SkySDK.Callback callback : mCallbacks) {
                                if (callback == null) {
                                    mCallbacks.remove(callback);
                                    continue;
                                }
                                callback.onTCPSend(content);
                            }
                        }
                    }
                    break;
                }

                case 528: { //连接AP的结果
                    // arg1 == 1 means the AP connection succeeded. Plain Callback instances are
                    // skipped without notice, because only CallbackAP defines this method.
                    if (message.obj instanceof ErrorInfo) {
                        ErrorInfo errorInfo = (ErrorInfo)message.obj;
                        isSuccess = message.arg1 == 1;

                        if (mCallbacks != null) {
                            for (SkySDK.Callback callback : mCallbacks) {
                                if (callback == null) {
                                    mCallbacks.remove(callback);
                                    continue;
                                }
                                if (callback instanceof CallbackAP) {
                                    ((CallbackAP)callback).onConnectApResult(isSuccess, errorInfo);
                                }
                            }
                        }
                    }
                    break;
                }

                case 529: { //断开AP的结果
                    // Only the ErrorInfo is passed to onApDisconnected, and only CallbackAP
                    // instances are called.
                    if (message.obj instanceof ErrorInfo) {
                        ErrorInfo errorInfo = (ErrorInfo) message.obj;
                        devImei = errorInfo.getDevKey();

                        if (mCallbacks != null) {
                            for (SkySDK.Callback callback : mCallbacks) {
                                if (callback == null) {
                                    mCallbacks.remove(callback);
                                    continue;
                                }
                                if (callback instanceof CallbackAP) {
                                    ((CallbackAP) callback).onApDisconnected(errorInfo);
                                }
                            }
                        }

                    }
                    break;
                }
            }

        }
    }

    /**
     * Status是SDK运行的3个大状态：START、PAUSE、STOP。如果需要细分的，使用DetailStatus
     */
    public enum Status {
        /**
         * The start, resume, pause and stop methods check these three values, and only those
         * methods change them.
         */
        START,
        PAUSE,
        STOP,
    }

    /**
     * DetailStatus是SDK运行的细小状态，即在某个Status底下细分出的状态
     */
    public enum DetailStatus {
        /**
         * Kept apart from Status. The value is stored and read only through setSDKDetailStatus and
         * getSDKDetailStatus, and no transition method here checks it.
         */
        NORMAL,
        OFFLINE_MODE,
        DEMO_MODE,
        AP_MODE,
        SMARTLINK,
        AP_CONFIG,
    }
}
