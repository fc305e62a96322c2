/*
 * Keeps the locally cached device list matched to the server and sends commands to devices over
 * HTTP. startSyncDevListTask schedules a fixed-delay job on the shared pool. Until a token has
 * been read, that job waits for the token signal and reads it from storage, then requests the
 * bound-device list. doSyncDevList takes a DevJo array, drops cached devices missing from it, and
 * adds or refreshes the rest, reporting each one to BizManager. sendCmdRemote builds a JSON
 * download command, posts it through HttpAgent and maps the reply to BizManager success or error
 * callbacks.
 */
package com.calmelia.iotsdk.manage;

import android.content.Context;

import com.calmelia.iotsdk.R;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.api.SDKLifeCallback;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.cache.SyncMapCache;
import com.calmelia.iotsdk.entity.CmdInfo;
import com.calmelia.iotsdk.entity.DevInfo;
import com.calmelia.iotsdk.entity.McuData;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.entity.jo.LoginJo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.http.v1.V1HttpApiHandler;
import com.calmelia.iotsdk.persist.PersistClient;
import com.calmelia.iotsdk.socket.packet.OutPacket;
import com.calmelia.iotsdk.thread.ThreadPoolManager;
import com.calmelia.iotsdk.util.NetworkUtils;
import com.calmelia.iotsdk.util.SyncLock;

import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <BR/>
 *     功能描述: 云端设备列表同步与远程命令发送
 * <BR/>
 */
public class CloudManager implements SDKLifeCallback {
    /**
     * Both values are in milliseconds, matching the TimeUnit.MILLISECONDS used by
     * startSyncDevListTask: 30 s and 60 s.
     */
    public final static long SYNC_DEVLIST_INIT_DELAY = 30 * 1000;
    public final static long SYNC_DEVLIST_DELAY = 60 * 1000;
    private static CloudManager mInstance = new CloudManager();

    private ScheduledFuture<?> mSyncFuture;
    /**
     * Once a token is read it is kept and never cleared here, so later runs skip the wait.
     */
    private String mToken;


    public static CloudManager getInstance() {
        return mInstance;
    }

    private CloudManager() {
    }

    @Override
    public void onSdkStart() {
        int mode = SkySDK.getConfig().getMode();

        switch (mode) {
            default:
                break;
        }

    }

    @Override
    public void onSdkResume() {
        int mode = SkySDK.getConfig().getMode();

        switch (mode) {
            default:
                break;
        }

    }

    @Override
    public void onSdkPause() {

        // Pausing cancels the sync; nothing in onSdkResume schedules it again, so
        // startSyncDevListTask has to be called again.
        stopSyncDevListTask();
    }

    @Override
    public void onSdkDestroy() {
        stopSyncDevListTask();
    }

    /**
     * 启动定时任务获取设备列表
     */
    public void startSyncDevListTask(long delay, long internal) {
        // Schedules only when no task is pending; a cancelled or finished future allows a new one.
        // The internal argument is the gap between the end of one run and the start of the next.
        if (mSyncFuture == null || mSyncFuture.isDone()) {
            mSyncFuture = ThreadPoolManager.getInstance().scheduleWithFixedDelay(new Runnable() {
                public void run() {
                    //等待TOKEN值
                    if (mToken == null) {
                        // Blocks this pool thread until notifyToken, as called by
                        // BizManager.initTestToken, or for up to 60 s. If no LoginJo is stored by
                        // then, mToken stays null and the next run waits again.
                        SyncLock.getInstance().waitForToken(SYNC_DEVLIST_DELAY);
                        LoginJo loginJo = PersistClient.read(BizManager.getInstance().getContext(), LoginJo.class);
                        mToken = loginJo != null ? loginJo.token : null;
                    }

                    // The list request is sent even when the token is still null after the wait.
                    HttpAgent.getDevBindList(BizManager.getInstance().getContext(), 0, null);
                }
            }, delay, internal, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 停止定时同步设备列表
     */
    public void stopSyncDevListTask() {
        if (mSyncFuture != null) {
            // cancel(true) interrupts a run in progress, which can cut short a token wait.
            mSyncFuture.cancel(true);
            mSyncFuture = null;
        }
    }

    /**
     * 同步设备列表的三种情况：
     * 1) 已有的设备
     * 2) 新增的设备
     * 3) 被删除的设备(被服务器删除的设备)
     */
    public void doSyncDevList(DevJo[] jos) {

        // Removal runs first, so it scans only devices already cached and not those about to be
        // added.
        SyncMapCache<String, DevInfo> localDevCache = NetworkManager.getInstance().getDevCache();

        //找出被解绑的设备
        findAndHandleDismissDevs(jos, localDevCache);

        //添加和更新设备
        addAndUpdateDevs(jos, localDevCache);

    }

    /**
     * 找出被服务器删除的设备
     * @param newJos JsonObject[]
     * @param localDevCache SyncMapCache
     */
    private void findAndHandleDismissDevs(DevJo[] newJos, SyncMapCache<String, DevInfo> localDevCache) {
        try {
            //更新缓存---找出服务器已经删除的设备
            Map<String, DevInfo> localDevMap = localDevCache.getMap();
            // Each cached device is matched by MAC against the server list; for example, cached A,
            // B, C against server A, C removes B.
            for (DevInfo devInfo : localDevMap.values()) {
                boolean isFound = false;
                for (int i = 0; i < newJos.length; i++) {
                    if (devInfo != null && devInfo.getMac() != null && devInfo.getMac().equals(newJos[i].device_mac)) {
                        isFound = true;
                        break;
                    }
                }

                //设备被删除了
                if (!isFound) {
                    localDevCache.remove(devInfo.getMac());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步服务器上的设备状态并告知UI更新
     * @param newJos JsonObject[]
     * @param localDevCache SyncMapCache
     */
    private void addAndUpdateDevs(DevJo[] newJos, SyncMapCache<String, DevInfo> localDevCache) {
        try {
            //更新缓存---更新本地,UI展示使用
            DevInfo devInfo;
            for (int i = 0; i < newJos.length; i++) {
                // An existing entry is updated in place, so DevInfo objects already handed to the
                // UI see the new values.
                devInfo = localDevCache.find(newJos[i].device_mac);
                if (devInfo != null) {
                    devInfo.fromJo(newJos[i]);
                } else {
                    devInfo = new DevInfo();
                    devInfo.fromJo(newJos[i]);
                    localDevCache.add(devInfo.getMac(), devInfo);
                }

                // Every device in the server list, old or new, is reported, so the UI gets one
                // status message per device on each sync.
                BizManager.getInstance().onRecvDevStatus(devInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 远程命令发送
     * @param cmdInfo CmdInfo
     */
    public void sendCmdRemote(CmdInfo cmdInfo) {
        Context context = BizManager.getInstance().getContext();

        if (context == null || cmdInfo == null) {
            return;
        }

        int sn = cmdInfo.getSn();
        McuData devData = cmdInfo.getData();
        String commandv = cmdInfo.getCmdValue();
        String devMac = cmdInfo.getDevMac();
        String devId = cmdInfo.getDevId();
        // The channel is set to 1 before any later check returns early, so it sticks even when
        // nothing is sent.
        cmdInfo.setChannel(1);

        // When the caller gave only a MAC, the device id is looked up in the device cache.
        if (devId == null && devMac != null) {
            DevInfo devInfo = (DevInfo) NetworkManager.getInstance().getDevCache().find(devMac);
            if (devInfo != null) {
                devId = devInfo.getId();
            }
        }

        JSONObject cmdJson = new JSONObject();
        JSONArray dataArray;
        try {

            cmdJson.put("sn", sn);
            cmdJson.put("cmd", "download");

            if (devData != null) {
                // put returns the same JSONObject, so toString serialises the whole command, e.g.
                // {"sn":7,"cmd":"download","data":...}. Without McuData, data is a one-element
                // array holding the raw command value. On a JSONException, commandv keeps the
                // value from getCmdValue.
                commandv = cmdJson.put("data", devData.mcuCoder()).toString();
            } else {

                dataArray = new JSONArray();
                String base64 = cmdInfo.getCmdValue();
                dataArray.put(base64);
                commandv = cmdJson.put("data", dataArray).toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            // The network check comes after the JSON is built and reports code 12288 with a
            // localized message.
            BizManager.getInstance().onSendCmdError(cmdInfo, 12288, context.getString(R.string.comm_net_unavailable));
            return;
        }

        // A missing device id or command returns without any callback to the UI.
        if (devId == null || commandv == null) {
            return;
        }

        final String commandvFinal = commandv;
        //下载指令
        HttpAgent.sendDevCmd(context, devId, commandv, 0, new HttpResp.HttpRespListener() {
            @Override
            public void onGotResp(HttpResp resq) {
                if (resq.success) {
                    SyncMapCache<Integer, CmdInfo> sendCmdCache = NetworkManager.getInstance().getSendCmdCache();
                    if (sendCmdCache != null) {
                        // The acknowledged command is removed from the pending-send cache by its
                        // sn.
                        sendCmdCache.remove(sn);
                    }

                    BizManager.getInstance().onSendCmdSuccess(cmdInfo);
                    //XXX:fortest-start
                    OutPacket packet = new OutPacket();
                    packet.setContent(commandvFinal.getBytes());
                    // Also echoes the sent command text to the TCP debug message.
                    BizManager.getInstance().onSendTCPPacket(packet);
                    //XXX:fortest-end
                } else if (resq.errMsg != null && !resq.errMsg.equals("")) {
                    // HTTP 502 is reported to the UI as success, but on this path the command
                    // stays in the pending-send cache. A failure with an empty or null error
                    // message gets no callback at all.
                    if (resq.httpCode == 502) {
                        BizManager.getInstance().onSendCmdSuccess(cmdInfo);
                    } else if (resq.respCode != null && resq.respCode.equals(V1HttpApiHandler.VALUE_RET_TOO_FAST)) {
                        BizManager.getInstance().onSendCmdError(cmdInfo, 17409, resq.errMsg);
                    } else {
                        BizManager.getInstance().onSendCmdError(cmdInfo, 16640, resq.errMsg);
                    }
                }

            }
        });

    }
}
