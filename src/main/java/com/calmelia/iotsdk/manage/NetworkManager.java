/*
 * Keeps one shared instance that owns the device, module and pending-command caches plus a TCP and
 * a UDP communication object, and drives them from SDK lifecycle calls and Wi-Fi broadcasts. On
 * Wi-Fi connect, in auto and local-only modes, it starts UDP discovery broadcasting and receiving,
 * a periodic stale-module check and TCP keep-alive. On disconnect it marks cached devices GONE,
 * clears modules and finalizes both comm objects. Incoming UDP and TCP packets go to handlers that
 * update DevInfo and ModInfo state, start connections and notify BizManager. Outgoing commands go
 * to the local device over TCP or UDP, chosen by its protocol, and fall back to CloudManager when
 * local sending is refused or a command send fails. init() must run before the caches are used,
 * and finallize() nulls them again, so most methods check for null first.
 */
package com.calmelia.iotsdk.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.calmelia.iotsdk.api.SDKConfig;
import com.calmelia.iotsdk.api.SDKLifeCallback;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.cache.SyncMapCache;
import com.calmelia.iotsdk.cache.SyncMapCacheEx;
import com.calmelia.iotsdk.consts.ErrorConst;
import com.calmelia.iotsdk.entity.CmdInfo;
import com.calmelia.iotsdk.entity.DevInfo;
import com.calmelia.iotsdk.entity.McuData;
import com.calmelia.iotsdk.entity.ModConfInfo;
import com.calmelia.iotsdk.entity.ModInfo;
import com.calmelia.iotsdk.entity.protocol.PacketEntity;
import com.calmelia.iotsdk.entity.protocol.PacketHelper;
import com.calmelia.iotsdk.entity.protocol.ProtocolHelper;
import com.calmelia.iotsdk.log.SkyLog;
import com.calmelia.iotsdk.socket.IOHandler;
import com.calmelia.iotsdk.socket.TCPConnector;
import com.calmelia.iotsdk.socket.comm.TCPCommunication;
import com.calmelia.iotsdk.socket.comm.UDPCommunication;
import com.calmelia.iotsdk.socket.packet.InPacket;
import com.calmelia.iotsdk.socket.packet.OutPacket;
import com.calmelia.iotsdk.thread.ThreadPoolManager;
import com.calmelia.iotsdk.util.WiFiHelper;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络管理类,负责各种和网络相关的操作，比如UDP包的发送和接收、选择复用TCP连接,WiFi连接变换时的处理
 *
 */
public class NetworkManager implements SDKLifeCallback
{
    public static final String TAG = "DEBUG_NETWORK";

    /**
     * Created eagerly when the class loads; the private constructor below means getInstance()
     * hands every caller this same object.
     */
    private static NetworkManager mInstance = new NetworkManager();
    private NetworkManager()
    {
        //prevent outter new instance
    }
    public static NetworkManager getInstance()
    {
        return mInstance;
    }

    /**
     * Serial-number counter shared by all outgoing packets; it stays null until init() runs, so
     * getSn() needs init() first.
     */
    private AtomicInteger mSn;
    /**
     * Wraps the counter with modulo 65536 once it reaches 65536, then increments, so the values
     * returned run from 1 to 65536 and start again at 1; for example a counter of 65535 yields
     * 65536, and the next call sees 65536, resets it to 0 and returns 1. These serials key
     * mSendCmdCache and are how acks are matched to commands.
     */
    public int getSn()
    {
        if (mSn.get() >= 65536)
        {
            synchronized (this)
            {
                mSn.set(mSn.get()%65536);
            }
        }
        return mSn.incrementAndGet();
    }

    /**
     * Known devices keyed by device key. Entries are only marked GONE on Wi-Fi loss, never removed
     * here, so a device that reappears keeps its data and its product id.
     */
    private SyncMapCache<String, DevInfo> mDevCache;
    public SyncMapCache<String, DevInfo> getDevCache()
    {
        return mDevCache;
    }

    /**
     * Modules seen through discovery acks on the LAN, keyed by the same device key as mDevCache.
     * Each entry carries the last ack time, connection attempts, the next allowed connect time and
     * link-count state; entries are dropped after 20 s without an ack and cleared entirely on
     * Wi-Fi loss.
     */
    private SyncMapCache<String, ModInfo> mLocalModCache;
    public SyncMapCache<String, ModInfo> getLocalModuleCache()
    {
        return mLocalModCache;
    }

    /**
     * Commands waiting for an ack, keyed by packet serial. sendCommandAuto and sendModuleConfig
     * add to it, ack handlers find or remove entries, and onSendError reads it to resend a failed
     * command through the cloud.
     */
    private SyncMapCache<Integer, CmdInfo> mSendCmdCache;
    public SyncMapCache<Integer, CmdInfo> getSendCmdCache()
    {
        return mSendCmdCache;
    }


    //FIXME 临时使用测试
    public void dumpDevCache()
    {
        if (mDevCache != null)
        {
            SkyLog.v("DEBUG_DUMP_CACHE_DEV", mDevCache.toString());
        }
        else
        {
            SkyLog.v("DEBUG_DUMP_CACHE_DEV", "null");
        }
    }

    //FIXME 临时使用测试
    public void dumpLocalModCache()
    {
        if (mLocalModCache != null)
        {
        }
    }


    /**
     * Duplicate filters for status and net-status packets, keyed by device key plus serial; a
     * packet is processed only when addCheckInterval with a 30000 ms interval returns true for its
     * key.
     */
    private SyncMapCacheEx<String, InPacket> mRecvDevStatCache;
    private SyncMapCacheEx<String, InPacket> mRecvNetStatCache;

    /**
     * Package-private so other classes in this package can reach them; created in init(),
     * finalized on Wi-Fi loss and nulled by finallize().
     */
    TCPCommunication mTcpComm;
    UDPCommunication mUdpComm;

    /**
     * Each call replaces all caches and both comm objects with new empty ones, so whatever was
     * cached before is dropped. The listener sets are only created when missing, which keeps
     * listeners registered before the SDK started.
     */
    public void init()
    {
        this.mSn = new AtomicInteger(0);
        this.mDevCache = new SyncMapCache<>();
        this.mLocalModCache = new SyncMapCache<>();
        this.mSendCmdCache = new SyncMapCache<>();
        this.mRecvDevStatCache = new SyncMapCacheEx<>();
        this.mRecvNetStatCache = new SyncMapCacheEx<>();
        this.mTcpComm = new TCPCommunication();
        this.mUdpComm = new UDPCommunication();
        if (mNetworkChangeListeners == null)
        {
            mNetworkChangeListeners = new HashSet<>();
        }
        if (mPacketRecvListeners == null)
        {
            mPacketRecvListeners = new HashSet<>();
        }
    }

    /**
     * Empties only the pending-command and duplicate-filter caches; devices, modules and listeners
     * are kept, so a resume can reuse known devices without stale acks or dedupe keys carrying
     * over.
     */
    public void clear()
    {
        if (mSendCmdCache != null)
            mSendCmdCache.clear();
        if (mRecvDevStatCache != null)
            mRecvDevStatCache.clear();
        if (mRecvNetStatCache != null)
            mRecvNetStatCache.clear();
    }
    /**
     * After this the caches and comm objects are null and most methods return early through their
     * null checks. The comm objects are dropped without being finalized here, which is why
     * onSdkDestroy calls handleWiFiDisconnected() first.
     */
    public void finallize()
    {
        clear();
        this.mDevCache = null;
        this.mLocalModCache = null;
        this.mSendCmdCache = null;
        this.mRecvDevStatCache = null;
        this.mRecvNetStatCache = null;
        this.mTcpComm = null;
        this.mUdpComm = null;
        if (mNetworkChangeListeners != null)
        {
            mNetworkChangeListeners.clear();
            mNetworkChangeListeners = null;
        }
        if (mPacketRecvListeners != null)
        {
            mPacketRecvListeners.clear();
            mPacketRecvListeners = null;
        }
    }


    /**
     * Guards regNetworkReceiver and unregNetworkReceiver so the broadcast receiver is registered
     * at most once and unregistered only while registered.
     */
    private volatile boolean mIsReceiverRegister = false;
    /**
     * Debounce timestamps for the connect and disconnect handlers; each keeps its own 2000 ms
     * window.
     */
    private volatile long mLastWiFiConnTime = 0;
    private volatile long mLastWiFiDisconnTime = 0;


    @Override
    public void onSdkStart()
    {
        // init() must come first because handleWiFiConnected() starts threads on the comm objects
        // it creates; the root listener is added before the receiver is registered so the first
        // Wi-Fi broadcast already reaches it.
        init();
        handleWiFiConnected();
        addMyNetworkCallback();
        regNetworkReceiver();
    }

    @Override
    public void onSdkResume()
    {
        // Resume does not call init(), so the device and module caches kept through the pause are
        // reused; adding the root listener again is harmless because the listener set refuses
        // duplicates.
        handleWiFiConnected();
        addMyNetworkCallback();
    }

    @Override
    public void onSdkPause()
    {
        // Pending commands are cleared and LAN work torn down, and the root listener is removed so
        // Wi-Fi broadcasts received while paused cannot restart discovery. The broadcast receiver
        // itself stays registered until destroy.
        clear();
        handleWiFiDisconnected();
        removeMyNetworkCallback();
    }

    @Override
    public void onSdkDestroy()
    {
        // Sockets and threads are closed while the comm objects still exist; finallize() then
        // drops them.
        handleWiFiDisconnected();
        finallize();
        unregNetworkReceiver();
    }

    /**
     * Debounced: if the previous call was less than 2000 ms ago nothing runs, and the timestamp is
     * updated on every call, including skipped ones. With calls at 0, 1500 and 3000 ms only the
     * first runs, because 3000 - 1500 = 1500 is still under 2000.
     */
    private void handleWiFiConnected()
    {
        long curTime = System.currentTimeMillis();
        if (curTime - mLastWiFiConnTime >= 2000)
        {
            SkyLog.e(TAG, "handleWiFiConnected Started！");

            // Without a config nothing is started, but the debounce timestamp is still updated
            // below.
            if (SkySDK.getConfig() != null)
            {

                // Discovery broadcasting, the stale-device check and TCP keep-alive only start in
                // the auto and local-only modes; other modes do no local LAN work here.
                switch (SkySDK.getConfig().getMode())
                {
                    case SDKConfig.MODE_AUTO:
                    case SDKConfig.MODE_ONLY_LOCAL:
                        startBroadcasterAndReceiver();
                        startCheckDismissTask();
                        if (mTcpComm != null)
                            mTcpComm.startKeepAliveTask();

                        break;
                }

            }
            SkyLog.e(TAG, "handleWiFiConnected Finished！");
        }

        mLastWiFiConnTime = curTime;
    }

    /**
     * Debounced the same way as handleWiFiConnected(), but with its own timestamp, so a connect
     * event right after a disconnect is not suppressed.
     */
    private void handleWiFiDisconnected()
    {
        long curTime = System.currentTimeMillis();
        if (curTime - mLastWiFiDisconnTime >= 2000)
        {
            SkyLog.e(TAG, "handleWiFiDisconnected Started！");

            //clear local dev
            if (mDevCache != null)
            {
                // Devices are marked GONE rather than removed; a later discovery ack finds them
                // GONE, moves them back to IDLE and reconnects.
                Iterator<DevInfo> iterator = mDevCache.getValueIterator();
                while (iterator.hasNext())
                {
                    DevInfo devInfo = iterator.next();
                    if (devInfo != null)
                    {
                        devInfo.setLocalNetStat(DevInfo.LocalNetStat.GONE);
                    }
                }
            }
            if (mLocalModCache != null)
            {
                // Dropping the modules also drops their ack times, connection counts and backoff,
                // so rediscovery starts them fresh.
                mLocalModCache.clear();
            }

            //stop broadcast, close sockets
            if (mUdpComm != null)
                mUdpComm.finallize();
            if (mTcpComm != null)
                mTcpComm.finallize();

            //stop checkdismiss task
            if (SkySDK.getConfig() != null)
            {
                // The dismiss task is only stopped in the same modes that start it in
                // handleWiFiConnected().
                switch (SkySDK.getConfig().getMode())
                {
                    case SDKConfig.MODE_AUTO:
                    case SDKConfig.MODE_ONLY_LOCAL:
                        stopCheckDismissTask();
                        break;
                }
            }


            SkyLog.e(TAG, "handleWiFiDisconnected Finished！");
        }
        // The timestamp is taken after teardown, so the 2000 ms window counts from when teardown
        // finished.
        mLastWiFiDisconnTime = System.currentTimeMillis();
    }





    /** 添加自己的网络回调监听器，包括：WIFI连接状态回调、扫描附近Wifi热点回调 **/
    void addMyNetworkCallback()
    {
        // The root listener sits in the same set as external listeners and receives every fire
        // call; the set membership check makes repeated adds return false instead of duplicating
        // it.
        this.addNetworkCallback(mRootNetworkListener);
    }
    void removeMyNetworkCallback()
    {
        this.removeNetworkCallback(mRootNetworkListener);
    }


    /**
     * 开启接收线程和广播线程
     * @return
     */
    public boolean startBroadcasterAndReceiver()
    {
        // Uses a 5000 ms broadcast period.
        return startBroadcasterAndReceiver(5000);
    }

    public boolean startBroadcasterAndReceiver(int period)
    {
        // Short-circuits: returns false without starting anything when Wi-Fi is not connected or
        // mUdpComm is null, and the broadcaster is started only when the receiver thread started
        // successfully, so discovery never goes out without a receiver for the replies.
        return WiFiHelper.isWifiConnected(BizManager.getInstance().getContext())&& //仅Wifi
                mUdpComm != null&&
                mUdpComm.startReceiverThread()&&
                mUdpComm.startBroadcasterThread(period);
    }

    /**
     * 开启广播线程
     */
    public void startBroadcaster()
    {
        startBroadcaster(5000);
    }

    /**
     * 开启广播线程
     * @param period
     */
    public void startBroadcaster(int period)
    {
        // Silently does nothing when Wi-Fi is not connected or init() has not run.
        if(WiFiHelper.isWifiConnected(BizManager.getInstance().getContext())&& //仅Wifi
                mUdpComm != null)
        {
            mUdpComm.startBroadcasterThread(period);
        }
    }

    /**
     * 异步广播
     * @param period
     */
    public ScheduledFuture<?> startNewBroadcaster(int period)
    {
        // Returns null instead of a future when Wi-Fi is not connected or mUdpComm is null, so
        // callers must check before cancelling it.
        return WiFiHelper.isWifiConnected(BizManager.getInstance().getContext())&& //仅Wifi
                mUdpComm != null?
                mUdpComm.startNewBroadcasterThread(period):null;
    }

    /**
     * 停止接收线程和广播线程
     */
    public void stopBroadcasterAndReceiver()
    {
        // Stops both threads; doing nothing when mUdpComm is null makes this callable after
        // finallize().
        if(mUdpComm != null)
        {
            mUdpComm.stopReceiverThread();
            mUdpComm.stopBroadcasterThread();
        }
    }

    /**
     * 停止广播线程
     */
    public void stopBroadcaster()
    {
        if(mUdpComm != null)
        {
            mUdpComm.stopBroadcasterThread();
        }
    }










    /**
     * 开启连接设备任务
     * 协议不使用UDP时采用TCP,否则采用UDP
     * (与登陆分离)
     * @param devKey
     * @param isPersist
     * @return
     */
    public boolean startConnect(String devKey, boolean isPersist)
    {
        // Returns false for a null or empty key, or when the caches are gone.
        if (mDevCache == null || devKey == null || devKey.equals(""))
        {
            return false;
        }

        boolean result = false;

        DevInfo devInfo = mDevCache.find(devKey);
        // The device must be known, flagged as existing on the LAN, and already have the IP and
        // protocol that a discovery ack fills in; a protocol of -1 counts as not yet known.
        if (devInfo == null || !devInfo.getDevNetStat().isLocalExist() || devInfo.getIp() == null || devInfo.getIp().equals("") || devInfo.getProtocol() == -1)
        {
            SkyLog.e(TAG, "can't connect dev, devInfo: " + devInfo);
        }
        else
        {
            // A device already locally online counts as success without opening another
            // connection, so repeated calls do not stack connections.
            if (devInfo.getDevNetStat().isLocalOnline())
            {
                result = true;
            }
            else
            {
                InetSocketAddress targetAddr = ProtocolHelper.getSocketAddr(devInfo.getIp(), devInfo.getProtocol());
                // The TCP path is chosen whenever the device's protocol does not use UDP.
                result = doStartConnect(targetAddr, devKey, ProtocolHelper.isUseUdp(devInfo.getProtocol())?false:true, isPersist);
            }
        }
        return result;
    }
    /**
     * No null checks on the comm objects, so this requires init() to have run; for TCP, success
     * means startTCPTask returned a task.
     */
    public boolean doStartConnect(InetSocketAddress targetAddr, String devKey, boolean tcpOrUdp, boolean isPersist)
    {
        return tcpOrUdp?
                mTcpComm.startTCPTask(devKey, targetAddr, isPersist) != null:
                mUdpComm.startNewUdpTask(devKey, targetAddr, isPersist);
    }
    /**
     * Unlike startConnect, this does not require the device to be locally present, only an IP and
     * a known protocol.
     */
    public boolean stopConnect(String devKey)
    {
        if (mDevCache == null || devKey == null || devKey.equals(""))
        {
            return false;
        }

        boolean result = false;

        DevInfo devInfo = mDevCache.find(devKey);
        if (devInfo != null && devInfo.getIp() != null && !devInfo.getIp().equals("") && devInfo.getProtocol() != -1)
        {
            // Chooses the same transport as startConnect did, from the device's current protocol.
            result = doStopConnect(devKey, !ProtocolHelper.isUseUdp(devInfo.getProtocol())?true:false);
        }
        return result;
    }
    public boolean doStopConnect(String devKey, boolean tcpOrUdp)
    {
        return tcpOrUdp?
                mTcpComm.stopTCPTask(devKey):
                mUdpComm.stopUdpTask(devKey);

    }



    /**
     * Stops TCP tasks only; UDP tasks are left running, and the result is false when mTcpComm is
     * null.
     */
    public boolean stopAllConnects()
    {
        return mTcpComm != null?mTcpComm.stopAllTCPTask():false;
    }




    /* 主动方式调用，SDK内部特有 */
    /**
     * 发送控制命令
     * 优先本地无线 -> 远程
     */
    /**
     * 发送时直接填好发送目标的设备或模块
     * @param cmdInfo
     */
    public void sendCommandAuto(CmdInfo cmdInfo)
    {
        //extract attr
        String targetMac = cmdInfo.getDevMac();
        // The command is sent under the serial already stored in cmdInfo, not a fresh getSn()
        // value.
        String cmdValue = cmdInfo.getCmdValue();
        McuData devData = cmdInfo.getData();
        int targetSn = cmdInfo.getSn();
        // Mode 17 sends only to the local device and mode 18 only through ApModuleManager; every
        // other value tries local first, then the cloud.
        int type = cmdInfo.getMode();
        // Every route here asks for a persistent TCP connection to the device.
        boolean tcpPersist = true;

        //fill extract attr
        cmdInfo.setSendTime(System.currentTimeMillis());


        // Cached before sending so that an ack or a send error arriving on another thread can find
        // the command by serial.
        if (mSendCmdCache != null)
            mSendCmdCache.add(targetSn, cmdInfo);
        switch (type)
        {
            // Local only: a false result, for example when Wi-Fi is down, is ignored and no cloud
            // fallback happens.
            case 17:
                sendPacketLocalDevice(targetMac, PacketEntity.PacketType.DEVCOMMAND, devData, targetSn, tcpPersist);
                break;
            case 18:
                ApModuleManager.getInstance().sendCommandToAp(PacketEntity.PacketType.DEVCOMMAND, devData, targetSn);
                break;
            default://AUTO
                // A raw string value takes priority over McuData. The cloud is used only when the
                // local send is refused up front; true means the packet was queued, and a later
                // transmit failure is handled in onSendError.
                if (cmdValue != null)
                {
                    if(!sendPacketLocalDevice(targetMac, targetSn, cmdValue, tcpPersist))//Local Dev
                    {
                        CloudManager.getInstance().sendCmdRemote(cmdInfo);
                    }
                }
                else
                {
                    if(!sendPacketLocalDevice(targetMac, PacketEntity.PacketType.DEVCOMMAND, devData, targetSn, tcpPersist))//Local Dev
                    {
                        CloudManager.getInstance().sendCmdRemote(cmdInfo);
                    }
                }

        }
    }

    /**
     * 发送时直接填好发送目标的设备或模块
     * @param cmdInfo
     */
    public void sendModuleConfig(CmdInfo cmdInfo)
    {
        //extract attr
        String targetMac = cmdInfo.getDevMac();
        // Unlike sendCommandAuto, the serial comes from getSn() instead of cmdInfo, and the
        // module-config ack is matched against that serial.
        ModConfInfo modConf = cmdInfo.getModuleConfig();
        int targetSn = getSn();
        boolean tcpPersist = true;

        //fill extract attr
        cmdInfo.setSendTime(System.currentTimeMillis());


        if (mSendCmdCache != null)
            mSendCmdCache.add(targetSn, cmdInfo);

        // There is no cloud fallback; if the local send is refused, the command just stays in
        // mSendCmdCache.
        sendPacketLocalModule(targetMac, PacketEntity.PacketType.MODCONFIG, modConf, targetSn, tcpPersist);



    }

    /**
     * Each of these three wrappers fills exactly one content source for sendPacketLocal: a raw
     * string, device data, or a module config.
     */
    public boolean sendPacketLocalDevice(String devKey, int sn, String payload, boolean isPersist)
    {
        return sendPacketLocal(devKey, null, null, null, payload, sn, isPersist);
    }
    public boolean sendPacketLocalDevice(String devKey, PacketEntity.PacketType type, McuData devData, int sn, boolean isPersist)
    {
        return sendPacketLocal(devKey, type, devData, null, null, sn, isPersist);
    }
    public boolean sendPacketLocalModule(String devKey, PacketEntity.PacketType type, ModConfInfo modConf, int sn, boolean isPersist)
    {
        return sendPacketLocal(devKey, type, null, modConf, null, sn, isPersist);
    }
    /**
     * Returns true only when a packet was built and handed to a comm object for asynchronous
     * sending; a true result does not mean it was delivered.
     */
    public boolean sendPacketLocal(String devKey,
                                    PacketEntity.PacketType type, McuData devData, ModConfInfo modConf, String payload,
                                    int sn, boolean isPersist)
    {
        boolean result = false;

        // Local sending is refused whenever Wi-Fi is not connected, so the callers above fall back
        // to the cloud.
        if (mDevCache == null || devKey == null || devKey.equals("") || !WiFiHelper.isWifiConnected(BizManager.getInstance().getContext()))
        {
            return result;
        }

        //判断目标设备是否本地在线
        DevInfo devInfo = mDevCache.find(devKey);
        // Stricter than startConnect: the device must be locally online, not just present, with an
        // IP and a known protocol.
        if (devInfo == null || !devInfo.getDevNetStat().isLocalOnline() || devInfo.getIp() == null || devInfo.getIp().equals("") || devInfo.getProtocol() == -1)
        {
            return result;
        }

        int protocol = devInfo.getProtocol();

        OutPacket outPacket = null;

        // A non-empty raw payload always becomes a DEVCOMMAND packet and the type argument is
        // ignored; the bytes come from the platform default charset.
        if (payload != null && !payload.equals(""))
        {
            outPacket = new OutPacket();
            outPacket.setType(PacketEntity.PacketType.DEVCOMMAND);
            outPacket.setSn(sn);
            outPacket.setProtocol(protocol);
            outPacket.setContent(payload.getBytes());

        }
        else if (type != null)
        {
            // Only these four types produce a packet; any other type leaves outPacket null and the
            // method returns false.
            switch (type)
            {
                case DEVLOGIN:
                    outPacket = PacketHelper.getDevLoginPacket(sn, protocol);
                    break;
                case DEVCHECK:
                    outPacket = PacketHelper.getDevCheckPacket(sn, protocol);
                    break;
                case DEVCOMMAND:
                    outPacket = PacketHelper.getDevCmdPacket(sn, devData, devKey, protocol);
                    break;
                case MODCONFIG:
                    outPacket = PacketHelper.getModConfPacket(sn, modConf, protocol);
                    break;
            }

        }

        if (outPacket != null)
        {
            // The address and key let the comm object pick or open the connection for this device.
            outPacket.setTargetAddr(ProtocolHelper.getSocketAddr(devInfo.getIp(), protocol));
            outPacket.setTargetKey(devKey);

            //Connection Persist Tag
            if (isPersist)
                outPacket.setFlag(OutPacket.TAG_TCP_PERSIST);

            //Which Comm should use
            doSendPacket(outPacket, !ProtocolHelper.isUseUdp(protocol)?true:false);
            // The transport comes from the device's protocol: non-UDP protocols use the TCP comm,
            // carrying the persist flag when requested.
            result = true;
        }

        return result;
    }


    /**
     * No null checks: callers must ensure init() has run.
     */
    public void doSendPacket(OutPacket outPacket, boolean tcpOrUdp)
    {
        if (tcpOrUdp)
        {
            mTcpComm.sendPacketAsync(outPacket);
        }
        else
        {
            mUdpComm.sendPacketAsync(outPacket);
        }
    }

    /**
     * 手动切换成长连接
     * @param deviceKey
     * @return
     */
    public boolean switchTCPPesist(String deviceKey)
    {
        // Both switches return false when mTcpComm is null and otherwise pass on setTCPPersist's
        // result.
        return mTcpComm != null?mTcpComm.setTCPPersist(deviceKey, true):false;
    }
    /**
     * 手动切换成短连接
     * @param deviceKey
     * @return
     */
    public boolean switchTCPShort(String deviceKey)
    {
        return mTcpComm != null?mTcpComm.setTCPPersist(deviceKey, false):false;
    }


    /* 被动方式调用 */
    /**
     * 定时检查接收设备活动包列表，有无过期
     * 解决没有回调，缓存永不过期的问题
     */
    public void checkDismissDev()
    {
        // Modules whose last ack is more than 20000 ms old are removed and their device marked
        // GONE. Since the task runs every 5 s from 1.5 s, a module last acked at 0 s is removed at
        // the 21.5 s run, the first one past 20 s.
        if (mLocalModCache != null && mDevCache != null)
        {
            Set<Map.Entry<String,ModInfo>> entrys = mLocalModCache.getEntrySet();
            for (Map.Entry<String,ModInfo> entry: entrys)
            {
                if (entry != null && entry.getKey() != null && entry.getValue() != null)
                {
                    Long lastAckTime = entry.getValue().getLastAckTime();

                    long timeNow = System.currentTimeMillis();

                    // A module without an ack time never expires through this check.
                    if (lastAckTime != null)
                    {
                        // Modules with no matching device are removed silently; only a cached
                        // device gets the GONE state and the net-status callback.
                        if (timeNow - lastAckTime > 20000L)
                        {
                            //ModInfo缓存
                            mLocalModCache.remove(entry.getKey());

                            DevInfo devInfo = mDevCache.find(entry.getKey());

                            if (devInfo != null)
                            {
                                //标记为GONE
                                devInfo.setLocalNetStat(DevInfo.LocalNetStat.GONE);

                                //放入回调函数
                                BizManager.getInstance().onChangeNetStatus(devInfo.getDevNetStat());
                            }
                        }
                    }
                }
            }

            //FIXME  仅TEST
            dumpLocalModCache();
        }



    }

    private ScheduledFuture<?> mCheckDimissFuture;
    /**
     * Cancels any previous run first, so only one dismiss task is active; the first check runs
     * after 1500 ms and then every 5000 ms on the shared thread pool.
     */
    private void startCheckDismissTask()
    {
        if (mCheckDimissFuture != null)
        {
            //stop not finished
            if (!mCheckDimissFuture.isDone())
            {
                mCheckDimissFuture.cancel(true);
            }
        }

        mCheckDimissFuture = ThreadPoolManager.getInstance().scheduleAtFixedRate(new Runnable()
        {
            @Override
            public void run()
            {
                checkDismissDev();
            }
        }, 1500L, 5000L, TimeUnit.MILLISECONDS);
    }

    /**
     * The future reference is kept after cancelling; startCheckDismissTask checks isDone() before
     * cancelling again.
     */
    private void stopCheckDismissTask()
    {
        if (mCheckDimissFuture != null && !mCheckDimissFuture.isDone())
        {
            mCheckDimissFuture.cancel(true);
        }
    }

    /**
     * 处理DevFind应答到达事件
     * @param packet
     * @param protocol
     */
    synchronized void handleDevFindAckPacket(InPacket packet, int protocol)
    {
        // Synchronized so that acks handled at the same time cannot both create a module or a
        // device entry, or both start a connection for the same key.
        PacketEntity.DevFind.Ack result = PacketHelper.resolveDevFindAck(packet, protocol);


        // Listeners are told about every decoded ack with its source IP, even when the caches are
        // already gone.
        if (result != null)
            fireRecvFindAck(result.key, packet.getSourceAddr().getAddress().getHostAddress());

        if (mDevCache == null || result == null)
        {
            return;
        }

        final String devKey = result.key;
        final String existIp = packet.getSourceAddr().getAddress().getHostAddress();


        //生成模块管理模型 && 发起子线程自动连接设备
        ModInfo modInfo = null;
        if (devKey != null)
        {
            //1,将模块ack加入管理模型
            if (mLocalModCache != null)
            {
                // Each ack refreshes the module's IP and ack time, which keeps it alive in
                // checkDismissDev.
                modInfo = mLocalModCache.find(devKey);
                long curTime = System.currentTimeMillis();
                if (modInfo != null)
                {
                    modInfo.setIp(existIp);
                    modInfo.setLastAckTime(curTime);
                }
                else
                {
                    modInfo = new ModInfo();
                    modInfo.setMac(devKey);
                    modInfo.setIp(existIp);
                    modInfo.setLastAckTime(curTime);
                    mLocalModCache.add(devKey, modInfo);
                }
            }

            //2,发起自动连接
            DevInfo devInfo = mDevCache.find(devKey);

            // The IP and protocol from the ack are stored first, because startConnect needs both
            // to open the connection.
            if (devInfo != null)
            {
                //此时fill ip和protocol
                devInfo.setIp(existIp);
                devInfo.setProtocol(protocol);

                // A device seen for the first time locally, or seen again after GONE, becomes IDLE
                // and is reported once; it then falls into the IDLE case below and connects in
                // this same call.
                if (devInfo.getDevNetStat().localNetStat == null || devInfo.getDevNetStat().localNetStat == DevInfo.LocalNetStat.GONE)
                {
                    devInfo.setLocalNetStat(DevInfo.LocalNetStat.IDLE);
                    //放入回调函数
                    BizManager.getInstance().onChangeNetStatus(devInfo.getDevNetStat());
                    //回调新找到的设备
                    BizManager.getInstance().onDiscoverNewDevice(devInfo);
                }

                switch (devInfo.getDevNetStat().localNetStat)
                {
                    // Moving to CONNECTING before startConnect means later acks for this device
                    // hit the CONNECTING case and start no second connection.
                    case IDLE:
                        //ModInfo更新
                        devInfo.setLocalNetStat(DevInfo.LocalNetStat.CONNECTING);
                        startConnect(devKey, true);
                        if (modInfo != null)
                        {
                            modInfo.increaseConnTimes();
                        }
                        break;
                    // BUSY is set after a TCP error or close; a reconnect waits until the module's
                    // next connect time, computed by caculateNextConnTime in the error handlers,
                    // and never happens without a module entry.
                    case BUSY:
                        //ModInfo检查
                        if (modInfo != null && System.currentTimeMillis() >= modInfo.getNextConnTime())
                        {
                            //ModInfo更新
                            devInfo.setLocalNetStat(DevInfo.LocalNetStat.CONNECTING);
                            startConnect(devKey, true);
                            modInfo.increaseConnTimes();
                        }
                        break;
                    case CONNECTED:
                        break;
                    case CONNECTING:
                        break;
                    default:
                        break;
                }
            }
            else if (SkySDK.getConfig().getMode() == SDKConfig.MODE_ONLY_LOCAL)
            {
                //dev不在dev表且为局域网模式

                //创造一个devInfo加入
                devInfo = new DevInfo();
                // Only local-only mode adds devices found on the LAN that are not yet cached;
                // other modes ignore them. The new device starts directly in CONNECTING.
                devInfo.setMac(devKey);
                devInfo.setIp(existIp);
                devInfo.setProtocol(protocol);
                devInfo.setLocalNetStat(DevInfo.LocalNetStat.CONNECTING);
                mDevCache.add(devKey, devInfo);

                startConnect(devKey, true);
                //放入回调函数
                BizManager.getInstance().onChangeNetStatus(devInfo.getDevNetStat());
                //回调新找到的设备
                BizManager.getInstance().onDiscoverNewDevice(devInfo);

            }
        }

        //FIXME for debug
        dumpDevCache();

    }

    /**
     * 处理DevCommand_ack到达事件
     * @param packet
     */
    void handleCmdAckPacket(InPacket packet)
    {
        // Removing by serial means a duplicate ack finds nothing, so onSendCmdSuccess fires at
        // most once per command.
        if (mSendCmdCache != null)
        {
            CmdInfo cmdInfo = mSendCmdCache.remove(packet.getSn());
            if (cmdInfo != null)
                BizManager.getInstance().onSendCmdSuccess(cmdInfo);
        }
    }

    /**
     * 处理ModUpdate_ack到达事件
     * @param packet
     */
    void handleModUpdateAckPacket(InPacket packet, int protocol)
    {
        // Result 200 reports the outcome but keeps the command cached, so a later 201 ack with the
        // same serial still finds it; 201 removes it, and any other result produces no callback.
        if (mSendCmdCache != null)
        {
            PacketEntity.ModuleConfig.Ack ack = PacketHelper.resolveModConfigAckPacket(packet, protocol);
            CmdInfo cmdInfo = null;

            if (ack.ret == 200)
            {
                cmdInfo = mSendCmdCache.find(packet.getSn());
            }
            else if (ack.ret == 201)
            {
                cmdInfo = mSendCmdCache.remove(packet.getSn());
            }
            if (cmdInfo != null)
                BizManager.getInstance().onSendConfResult(cmdInfo, ack.ret);
        }
    }

    /**
     * 处理DevCheck_ack到达事件：记下设备上报的产品类型，之后的状态按它解析
     */
    void handleDevCheckAckPacket(InPacket packet, int protocol)
    {
        // The stored product id selects how later status packets from this device are parsed;
        // negative values are ignored.
        PacketEntity.DevCheck.Ack ack = PacketHelper.resolveDevCheckAck(packet, protocol);
        DevInfo devInfo = ack != null && mDevCache != null ? mDevCache.find(ack.key) : null;
        if (devInfo != null && ack.productType >= 0)
        {
            devInfo.setProductId(ack.productType);
        }
    }

    /**
     * 处理DevStat到达事件
     * @param packet
     */
    void handleDevStatusPacket(InPacket packet, int protocol)
    {

        // Packets whose serial is negative or whose device key cannot be resolved give a null key
        // and are dropped.
        final String packetKey = getMacSnKey(packet, protocol);

        //去重
        if (mRecvDevStatCache != null && mDevCache != null && packetKey != null)
        {
            // Duplicates with the same key inside the 30 s window are skipped, so retransmitted
            // status packets do not trigger repeat callbacks.
            if (mRecvDevStatCache.addCheckInterval(packetKey, packet, 30000L))
            {
                String mac = PacketHelper.resolveDeviceKey(packet, protocol);// 只作为缓存键值用
                DevInfo devInfo = mDevCache.find(mac);
                // Gives -1 when the device is unknown or its product id is not allowed by the
                // config.
                int productId = getDevProductId(devInfo);

                PacketEntity.DevStatus devStatusPacket = PacketHelper.resolveDevStatPacket(packet, protocol, productId);
                if (devStatusPacket != null)
                {
                    // The first status sets the device data, and later ones merge into it through
                    // update().
                    if (devInfo.getDevData() == null)
                    {
                        devInfo.setDevData(devStatusPacket.mcuData);
                    }
                    else
                    {
                        devInfo.getDevData().update(devStatusPacket.mcuData);
                    }
                    devInfo.setRemoteNetStat(DevInfo.RemoteNetStat.ONLINE);
                    // Keeps the raw packet content as a string in the platform default charset.
                    devInfo.setJson(new String(packet.getContent()));

                    //放入回调函数
                    BizManager.getInstance().onRecvDevStatus(devInfo);
                }

            }
        }
    }

    void handleNetStatPacket(InPacket packet, int protocol)
    {
        String netstatPacketKey = getMacSnKey(packet, protocol);
        // Uses the same key and 30 s duplicate window as status packets, but in its own cache, so
        // a status and a net-status packet with the same serial do not block each other.
        if (mRecvNetStatCache != null && mDevCache != null && netstatPacketKey != null)
        {
            if (mRecvNetStatCache.addCheckInterval(netstatPacketKey, packet, 30000L))
            {
                PacketEntity.DevNetStat packetEntity = PacketHelper.resolveDevNetStatPacket(packet, protocol);

                // A packet with no online value is ignored.
                if (packetEntity != null && packetEntity.isOnline != null)
                {
                    String key = packetEntity.key;
                    if (key != null)
                    {
                        DevInfo devInfo = mDevCache.find(key);
                        if (devInfo != null)
                        {
                            // Only the remote state changes; the local LAN state is left as it is.
                            // Both the net-status and the device-status callbacks fire.
                            if (packetEntity.isOnline)
                            {
                                devInfo.setRemoteNetStat(DevInfo.RemoteNetStat.ONLINE);
                            }
                            else
                            {
                                devInfo.setRemoteNetStat(DevInfo.RemoteNetStat.OFFLINE);
                            }
                            //NetStat回调
                            BizManager.getInstance().onChangeNetStatus(devInfo.getDevNetStat());

                            //DevStat回调
                            devInfo.setJson(new String(packet.getContent()));
                            BizManager.getInstance().onRecvDevStatus(devInfo);
                        }
                    }
                }
            }
        }
    }

    void handleLinkNumPacket(String key, InPacket packet, int protocol)
    {
        // Link counts below 1 are ignored, as are unknown modules.
        if (mLocalModCache == null || key == null)
            return;

        PacketEntity.ModuleLinkNum tempEntity = PacketHelper.resolveModuleLinkNumPacket(packet, protocol);
        if (tempEntity == null || tempEntity.linkNum < 1)
            return;

        ModInfo modInfo = mLocalModCache.find(key);
        if (modInfo != null)
        {
            // lastConnTime is set in onConnectTCPSuccess. If the device reports 2 or more links
            // within 2000 ms of that, this connection is closed and the module waits, with the
            // count lowered by one for the closed link; for example, 3 links reported 500 ms after
            // connecting closes it and stores 2. Otherwise the count is stored as reported.
            long curTime = System.currentTimeMillis();

            //如果LinkNum >= 2, 在2秒内，需要断开连接做延时处理
            if (tempEntity.linkNum >= 2 && curTime - modInfo.getLastConnTime() < 2000)
            {
                //断开连接
                stopConnect(key);

                modInfo.setIsWaitLinkNum(true);

                //延时处理
                modInfo.setLinkNum(tempEntity.linkNum-1);
            }
            else
            {
                //正常赋值，或与原先相等
                modInfo.setIsWaitLinkNum(false);
                modInfo.setLinkNum(tempEntity.linkNum);
            }
        }

    }

    /**
     * Joins the device key and serial with no separator; a key "dev1" with serial 12 gives
     * "dev112". A negative serial or an unresolved key gives null.
     */
    private String getMacSnKey(InPacket packet, int protocol)
    {
        int sn = packet.getSn();
        String mac = PacketHelper.resolveDeviceKey(packet, protocol);
        return mac != null && sn >=0 ? mac+sn:null;
    }

    /**
     * Returns the device's stored product id unless it is missing from the configured product id
     * set, in which case -1 is returned; in mode 1 any stored id is accepted.
     */
    private int getDevProductId(DevInfo devInfo)
    {
        int productId = -1;
        if (devInfo != null)
        {
            productId = devInfo.getProductId();

            if (!SkySDK.getConfig().getProductIdSet().contains(productId) && SkySDK.getConfig().getMode() != 1)
            {
                SkyLog.e(TAG, "onRecvDevStatus, 非法ProductId: " + productId + ", mac: " + devInfo.getMac());
                productId = -1;
            }
        }
        return productId;
    }



    /** SDK事件回调监听器**/
    public interface PacketRecvListener
    {
        /**
         * Called for every discovery ack that decodes, with the device key and the sender's IP.
         */
        void onRecvFindAck(String mac, String ip);
    }

    BroadcastReceiver mNetworkChangeReceiver;
    /**
     * addNetworkCallback and removeNetworkCallback synchronize on this instance; the fire methods
     * iterate these sets without that lock.
     */
    Set<NetworkListener> mNetworkChangeListeners;

    Set<PacketRecvListener> mPacketRecvListeners;

    /**
     * Null entries are skipped; nothing happens when no listeners are registered.
     */
    private void fireRecvFindAck(String mac, String ip)
    {
        if (mPacketRecvListeners != null&&!mPacketRecvListeners.isEmpty())
        {
            Iterator<PacketRecvListener> iterator = mPacketRecvListeners.iterator();
            PacketRecvListener packetRecvListener;

            while (iterator.hasNext())
            {
                packetRecvListener = iterator.next();
                if (packetRecvListener != null)
                    packetRecvListener.onRecvFindAck(mac, ip);
            }
        }
    }

    /**
     * Creates the set on demand; returns false for a null listener or one already present.
     */
    public boolean addPacketRecvListener(PacketRecvListener packetRecvListener)
    {
        if (mPacketRecvListeners == null)
        {
            mPacketRecvListeners = new HashSet<>();
        }

        return packetRecvListener != null&&!mPacketRecvListeners.contains(packetRecvListener)?
                mPacketRecvListeners.add(packetRecvListener) : false;

    }
    /**
     * Returns false for a null or unregistered listener; when the set is missing, an empty one is
     * created first.
     */
    public boolean removePacketRecvListener(PacketRecvListener networkListener)
    {
        if (mPacketRecvListeners == null)
        {
            mPacketRecvListeners = new HashSet<>();
        }

        return networkListener != null&& mPacketRecvListeners.contains(networkListener)?
                mPacketRecvListeners.remove(networkListener) : false;

    }

    /** 网络连接回调监听器**/
    public interface NetworkListener
    {
        void onConnectivityChange(Context context, boolean connected);
        void onWiFiEnableChange(Context context, boolean enabled);
        void onWiFiConnectChange(Context context, boolean connected, WifiInfo wifiInfo);
        void onGetScanResult(Context context, List<ScanResult> results);
    }
    /**
     * Only Wi-Fi being switched off and Wi-Fi connect or disconnect events act; switching Wi-Fi on
     * alone starts nothing until the connect event follows, and connectivity and scan events are
     * ignored.
     */
    NetworkListener mRootNetworkListener = new NetworkListener()
    {
        @Override
        public void onWiFiEnableChange(Context context, boolean isEnable)
        {
            if (!isEnable)
            {
                handleWiFiDisconnected();
            }
            //WiFi开启后的扫描显示再考虑放哪里
        }

        @Override
        public void onWiFiConnectChange(Context context, boolean connected, WifiInfo info)
        {
            if (connected)
                handleWiFiConnected();
            else
                handleWiFiDisconnected();
        }

        @Override
        public void onConnectivityChange(Context context, boolean connected)
        {

        }

        @Override
        public void onGetScanResult(Context context, List<ScanResult> results)
        {

        }
    };

    // =============网络连接回调==============
    public synchronized boolean addNetworkCallback(NetworkListener networkListener)
    {
        // The set refuses duplicates, so the same listener is never called twice per event.
        if (mNetworkChangeListeners == null)
        {
            mNetworkChangeListeners = new HashSet<>();
        }

        return networkListener != null&&!mNetworkChangeListeners.contains(networkListener)?
                mNetworkChangeListeners.add(networkListener) : false;

    }
    public synchronized boolean removeNetworkCallback(NetworkListener networkListener)
    {
        if (mNetworkChangeListeners == null)
        {
            mNetworkChangeListeners = new HashSet<>();
        }

        return networkListener != null&& mNetworkChangeListeners.contains(networkListener)?
                mNetworkChangeListeners.remove(networkListener) : false;

    }

    /**
     * 网络是否可用
     * @param context
     * @param connected
     */
    private void fireConnectivityChange(Context context, boolean connected)
    {

        // Same delivery rule for all four fire methods: each non-null listener is called in set
        // order on the broadcast thread.
        if (mNetworkChangeListeners != null&&!mNetworkChangeListeners.isEmpty())
        {
            Iterator<NetworkListener> iterator = mNetworkChangeListeners.iterator();
            NetworkListener networkChangeListener;

            while (iterator.hasNext())
            {
                networkChangeListener = iterator.next();
                if (networkChangeListener != null)
                    networkChangeListener.onConnectivityChange(context, connected);
            }
        }
    }

    /**
     * 用户开启或关闭WiFi
     * @param context
     * @param enabled
     */
    private void fireWiFiEnableChange(Context context, boolean enabled)
    {
        if (mNetworkChangeListeners != null&&!mNetworkChangeListeners.isEmpty())
        {
            Iterator<NetworkListener> iterator = mNetworkChangeListeners.iterator();
            NetworkListener networkChangeListener;

            while (iterator.hasNext())
            {
                networkChangeListener = iterator.next();
                if (networkChangeListener != null)
                    networkChangeListener.onWiFiEnableChange(context, enabled);
            }
        }
    }

    /**
     * WiFi连接状态变化
     * @param context
     * @param connected
     * @param info
     */
    private void fireWiFiConnectChange(Context context, boolean connected, WifiInfo info)
    {
        if (mNetworkChangeListeners != null&&!mNetworkChangeListeners.isEmpty())
        {
            Iterator<NetworkListener> iterator = mNetworkChangeListeners.iterator();
            NetworkListener networkChangeListener;

            while (iterator.hasNext())
            {
                networkChangeListener = iterator.next();
                if (networkChangeListener != null)
                    networkChangeListener.onWiFiConnectChange(context, connected, info);
            }
        }
    }

    private void fireGetScanResult(Context context, List<ScanResult> results)
    {
        if (mNetworkChangeListeners != null&&!mNetworkChangeListeners.isEmpty())
        {
            Iterator<NetworkListener> iterator = mNetworkChangeListeners.iterator();
            NetworkListener networkChangeListener;

            while (iterator.hasNext())
            {
                networkChangeListener = iterator.next();
                if (networkChangeListener != null)
                    networkChangeListener.onGetScanResult(context, results);
            }
        }
    }


    /**
     * 注册广播接收器，监听网络状态变化
     */
    void regNetworkReceiver()
    {
        // The flag is set before the context check, so when no context is available the receiver
        // is not registered and later calls do not retry.
        if (!mIsReceiverRegister)
        {
            mIsReceiverRegister = true;

            Context context = BizManager.getInstance().getContext();
            IntentFilter intentFilter = new IntentFilter();
            // Listens for Wi-Fi connection, scan results, Wi-Fi on or off, and general
            // connectivity changes.
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//检测到连接状态改变
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);//扫描到接入点的时候
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            if (context != null)
            {
                mNetworkChangeReceiver = new NetworkConnectChangedReceiver();

                context.registerReceiver(mNetworkChangeReceiver, intentFilter);
            }

        }
    }

    /**
     * 注销广播接收器，不再监听网络状态变化
     */
    void unregNetworkReceiver()
    {
        // Uses the receiver object created during registration.
        if (mIsReceiverRegister)
        {
            mIsReceiverRegister = false;
            Context context = BizManager.getInstance().getContext();
            if (context != null)
                context.unregisterReceiver(mNetworkChangeReceiver);
        }
    }

    public class NetworkConnectChangedReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing network extra counts as not connected.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
            {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                boolean is = networkInfo != null && networkInfo.isConnected();
                fireConnectivityChange(context, is);
                SkyLog.e(TAG, "CONNECTIVITY_ACTION, connected: " + is);
            }
            else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()))
            {
                // Only fully enabled or fully disabled states are forwarded; ENABLING, DISABLING
                // and UNKNOWN are dropped, and a missing extra reads as 0, which is
                // WIFI_STATE_DISABLING and so is dropped too.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                Boolean enabled = null;
                switch (wifiState)
                {
                    case WifiManager.WIFI_STATE_ENABLED:
                        SkyLog.e(TAG, "WIFI_STATE_CHANGED_ACTION, wifiState: ENABLED");
                        enabled = true;
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        SkyLog.e(TAG, "WIFI_STATE_CHANGED_ACTION, wifiState: DISABLED");
                        enabled = false;
                        break;
                }
                if (enabled != null)
                    fireWiFiEnableChange(context, enabled);
            }
            else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction()))
            {
                WifiInfo wifiInfo = null;
                // wifiInfo may stay null, and listeners receive it as is.
                if (Build.VERSION.SDK_INT >= 14)
                    wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);

                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Boolean connected = null;
                if (networkInfo != null)
                {
                    NetworkInfo.State state = networkInfo.getState();
                    // Only CONNECTED and DISCONNECTED are forwarded; intermediate states such as
                    // CONNECTING cause no callback.
                    switch (state)
                    {
                        case CONNECTED:
                            SkyLog.e(TAG, "NETWORK_STATE_CHANGED_ACTION, wifiState: CONNECTED");
                            connected = true;
                            break;
                        case DISCONNECTED:
                            SkyLog.e(TAG, "NETWORK_STATE_CHANGED_ACTION, wifiState: DISCONNECTED");
                            connected = false;
                            break;
                    }
                    if (connected != null)
                        fireWiFiConnectChange(context, connected, wifiInfo);
                }
            }
            else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction()))
            {
                // Fetches the current scan list through the helper rather than from the intent.
                List<ScanResult> scanResults = WiFiHelper.getWifiScanResult(context);
                SkyLog.d(TAG, "SCAN_RESULTS_AVAILABLE_ACTION, --ScanResult: ");
                fireGetScanResult(context, scanResults);
            }
        }
    }



    //============================SDK内部开启Task, 异步回调 Begin===============================//
    public void onConnectCloudError(ErrorConst errorType, String message)
    {

    }

    public void onConnectMqttError(ErrorConst errorType, String message)
    {

    }

    public void onConnectTCPSuccess(IOHandler hander, String key)
    {
        // The device is marked CONNECTED and the module's backoff state reset before any packet is
        // sent.
        if (mDevCache != null)
        {
            DevInfo devInfo = mDevCache.find(key);
            if (devInfo != null)
            {
                devInfo.setLocalNetStat(DevInfo.LocalNetStat.CONNECTED);
            }

            //更新ModInfo失败次数
            if (mLocalModCache != null)
            {
                ModInfo modInfo = mLocalModCache.find(key);
                if (modInfo != null)
                {
                    // The connect time starts the 2000 ms window used by handleLinkNumPacket;
                    // attempts are reset to 0 and the wait and timeout flags cleared.
                    modInfo.setLastConnTime(System.currentTimeMillis());
                    modInfo.setConnTimes(0);
                    modInfo.setIsWaitLinkNum(false);
                    modInfo.setSendTimeout(false);
                }
            }


            //发送登录连接包和探测包
            sendPacketLocalDevice(key, PacketEntity.PacketType.DEVLOGIN, null, getSn(), true);
            // Like the login packet before it, this check packet goes through sendPacketLocal,
            // which only sends to devices whose state counts as locally online; its ack later
            // stores the product id used to parse status packets.
            sendPacketLocalDevice(key, PacketEntity.PacketType.DEVCHECK, null, getSn(), true);


            dumpDevCache();

            //放入回调函数
            if (devInfo != null)
                BizManager.getInstance().onChangeNetStatus(devInfo.getDevNetStat());

            //告诉UI连接成功
            BizManager.getInstance().onConnectDeviceSuccess(key);
        }
    }

    /**
     * TCP连接
     * @param hander
     * @param key
     * @param errorCode
     * @param message
     */
    public void onConnectTCPError(IOHandler hander, String key, int errorCode, String message)
    {
        // A device already marked GONE stays GONE instead of becoming BUSY, so Wi-Fi loss wins
        // over a late connect error.
        if (mDevCache != null)
        {
            DevInfo devInfo = mDevCache.find(key);
            if (devInfo != null)
            {
                if (devInfo.getDevNetStat().isLocalExist())
                {
                    devInfo.setLocalNetStat(DevInfo.LocalNetStat.BUSY);
                    //放入回调函数
                    BizManager.getInstance().onChangeNetStatus(devInfo.getDevNetStat());
                }
            }

            //更新ModInfo断开时间
            if (mLocalModCache != null)
            {
                // Records the failure time and computes the next allowed connect time, which the
                // BUSY case in handleDevFindAckPacket waits for.
                ModInfo modInfo = mLocalModCache.find(key);
                if (modInfo != null)
                {
                    modInfo.setLastDisconnTime(System.currentTimeMillis());
                    modInfo.caculateNextConnTime();

                }
            }

            //TODO 连接设备异常，暂且考虑告诉UI连接失败
            BizManager.getInstance().onConnectDeviceError(key, errorCode, message);



        }
    }

    /**
     * 在数据交互之间断开(发送或者接收之间)
     * @param hander
     * @param key
     */
    public void onCloseTCP(IOHandler hander, String key)
    {
        // Follows the same BUSY rule and backoff as onConnectTCPError.
        if (mDevCache != null)
        {
            DevInfo devInfo = mDevCache.find(key);
            if (devInfo != null)
            {
                if (devInfo.getDevNetStat().isLocalExist())
                {
                    devInfo.setLocalNetStat(DevInfo.LocalNetStat.BUSY);
                    //放入回调函数
                    BizManager.getInstance().onChangeNetStatus(devInfo.getDevNetStat());
                }
            }

            //更新ModInfo断开时间
            if (mLocalModCache != null)
            {
                ModInfo modInfo = mLocalModCache.find(key);
                if (modInfo != null)
                {
                    // The link count is reset to 0, since this was the last connection.
                    modInfo.setLastDisconnTime(System.currentTimeMillis());
                    //最后一个连接断开，说明不需要做waitLinkNum了
                    modInfo.setLinkNum(0);
                    modInfo.caculateNextConnTime();

                }
            }

            //TODO 因为是服务器断开，这里分发ErrCode可能有问题
            BizManager.getInstance().onDeviceDisconnected(key, 20738, "Socket close by remote!");
        }
    }

    public void onSendTCPFinished(IOHandler hander, OutPacket outPacket)
    {
        //FIXME... 酌情优化这里
        BizManager.getInstance().onSendTCPPacket(outPacket);
    }

    public void onSendUDPFinished(IOHandler hander, OutPacket outPacket)
    {

    }

    public void onReceiveUDP(IOHandler hander, InPacket inPacket)
    {
        //FIXME... 酌情优化这里
        if (inPacket != null && inPacket.getType() != null)
        {
            if (inPacket.getType() != null)
            {
                // Discovery acks only arrive here over UDP; for protocol 1 a command ack is also
                // handled as a status packet.
                switch (inPacket.getType())
                {
                    case DEVFIND_ACK:
                        handleDevFindAckPacket(inPacket, inPacket.getProtocol());
                        break;
                    case DEVCOMMAND_ACK:
                        handleCmdAckPacket(inPacket);
                        if (inPacket.getProtocol() == 1)
                            handleDevStatusPacket(inPacket, inPacket.getProtocol());
                        break;
                    case DEVSTATUS:
                        handleDevStatusPacket(inPacket, inPacket.getProtocol());
                        break;
                }
            }

            //分发回调
            BizManager.getInstance().onRecvUDPPacket(inPacket);
        }
    }

    public void onReceiveTCP(IOHandler hander, InPacket inPacket)
    {
        //FIXME... 酌情优化这里
        if (inPacket != null)
        {
            // Packets with no type skip the handlers but are still passed on to BizManager below.
            if (inPacket.getType() != null)
            {

                switch (inPacket.getType())
                {
                    case DEVCOMMAND_ACK:
                        handleCmdAckPacket(inPacket);
                        break;
                    case DEVSTATUS:
                        handleDevStatusPacket(inPacket, inPacket.getProtocol());
                        break;
                    case LINKNUM:
                        // The link count needs the connection's key, which only a TCPConnector
                        // handler provides.
                        if (hander instanceof TCPConnector)
                        {
                            handleLinkNumPacket(((TCPConnector)hander).getKey(), inPacket, inPacket.getProtocol());
                        }
                        break;
                    case MODUPDATE_ACK:
                        handleModUpdateAckPacket(inPacket, inPacket.getProtocol());
                        break;
                    case DEVCHECK_ACK:
                        handleDevCheckAckPacket(inPacket, inPacket.getProtocol());
                        break;
                }
            }

            //分发回调
            BizManager.getInstance().onRecvTCPPacket(inPacket);
        }
    }


    public void onReceiveTCPError(IOHandler hander, String key, int errCode, String message)
    {
        //未发送超时的模块进入waitLinkNum等待
        if (mLocalModCache != null)
        {
            // The module is looked up by the connection key; with no module entry, nothing
            // changes.
            ModInfo modInfo = mLocalModCache.find(key);
            switch (errCode)
            {
                // Receive errors ERR_RECEIVE and 20737 put the module into link-wait with a new
                // backoff, unless a send timeout already explained the drop.
                case TCPConnector.ERR_RECEIVE:
                case 20737:
                    if (modInfo != null && !modInfo.isSendTimeout())
                    {
                        modInfo.setIsWaitLinkNum(true);
                        modInfo.caculateNextConnTime();
                    }
                    break;
            }

        }
    }

    public void onReceiveUDPError(IOHandler hander, String key, ErrorConst errType, String message)
    {

    }


    /**
     * Any failed DEVCOMMAND whose serial is still cached is resent through the cloud, whatever the
     * error code; the command stays in mSendCmdCache.
     */
    public void onSendError(IOHandler hander, OutPacket outPacket, int errorCode, String message)
    {
        CmdInfo cmdInfo = null;
        if (mSendCmdCache != null)
        {
            cmdInfo = mSendCmdCache.find(outPacket.getSn());
        }
        ModInfo modInfo = null;
        if (mLocalModCache != null)
        {
            modInfo = mLocalModCache.find(outPacket.getTargetKey());
        }

        //改走远程发送
        switch (outPacket.getType())
        {
            // Other packet types, such as login, check or module config, get no cloud resend.
            case DEVCOMMAND:
                if (cmdInfo != null)
                {
                    CloudManager.getInstance().sendCmdRemote(cmdInfo);
                }
                break;
        }

        //处理缓存
        switch (errorCode)
        {
            // On a send timeout for a command, the connection is disposed and the module flagged
            // as timed out; onReceiveTCPError then skips link-wait for it.
            case TCPCommunication.ERR_SEND_TIMEOUT:
                //超时了，退出长连接
                if (outPacket.getType() == PacketEntity.PacketType.DEVCOMMAND)
                {
                    // The connection is disposed and onSendCmdError fires even though the command
                    // was already resent through the cloud above; cmdInfo can be null when no
                    // cached command matches the serial.
                    hander.dispose();
                    BizManager.getInstance().onSendCmdError(cmdInfo, errorCode, message);
                    if (modInfo != null)
                    {
                        modInfo.setSendTimeout(true);
                        modInfo.caculateNextConnTime();
                    }

                }
                break;
        }

    }
    //============================SDK内部开启Task, 异步回调 End===============================





}
