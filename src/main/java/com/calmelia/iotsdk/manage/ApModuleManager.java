/*
 * Runs a device provisioning flow over the device's own Wi-Fi hotspot. It turns Wi-Fi on if
 * needed, scans for the hotspot, joins it, and opens a persistent TCP link to the device. It then
 * resends the station configuration until the device acknowledges it, waits for the phone to join
 * a different network, and polls until the device is seen online. Progress lives in the volatile
 * mCurState, which NetworkManager callbacks, main-looper timers and a thread-pool task all read
 * and advance. Most delayed retries and timeouts re-check that state before acting, so a timer
 * left over from an earlier step does nothing. Each outcome reaches the ApModeListener on the main
 * looper, and init must have run first because it creates the sequence counter and the Handler.
 */
package com.calmelia.iotsdk.manage;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Handler;

import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.api.SDKConfig;
import com.calmelia.iotsdk.api.SDKLifeCallback;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.cache.SyncMapCache;
import com.calmelia.iotsdk.consts.ErrorConst;
import com.calmelia.iotsdk.entity.McuData;
import com.calmelia.iotsdk.entity.ModConfInfo;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.entity.protocol.PacketEntity;
import com.calmelia.iotsdk.entity.protocol.PacketHelper;
import com.calmelia.iotsdk.entity.protocol.ProtocolHelper;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.log.SkyLog;
import com.calmelia.iotsdk.socket.IOHandler;
import com.calmelia.iotsdk.socket.comm.TCPCommunication;
import com.calmelia.iotsdk.socket.packet.InPacket;
import com.calmelia.iotsdk.socket.packet.OutPacket;
import com.calmelia.iotsdk.thread.ThreadPoolManager;
import com.calmelia.iotsdk.util.WiFiHelper;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 流程：扫描Ap -> 切换到Ap热点 -> TCp连接 -> 发送配置信息 -> 切回原wifi网络 -> 查询设备上线状态
 */
public class ApModuleManager implements SDKLifeCallback {
    /**
     * Both flags are constant true, so every AP link is opened as persistent TCP and
     * sendPacketToAp always takes its TCP-persist branch.
     */
    public static final boolean IS_TCP = true;
    public static final boolean IS_PERSIST = true;

    /**
     * Fallback hotspot address, port and name, used when SDKConfig returns null for the IP or
     * name, or a port of zero or less.
     */
    public static final String AP_DEFAULT_IP = "10.10.100.254";
    public static final int AP_DEFAULT_PORT = 8899;
    public static final String AP_DEFAULT_SSID = "HF-LPB100";
    /**
     * Protocol number passed to every packet builder and to ProtocolHelper when the target address
     * is derived.
     */
    public static final int DEFAULT_PROTOCOL = 0;

    /**
     * Upper bound on scans: the counter is raised before each scan and checked on each result, so
     * a sixth scan that still lacks the hotspot ends the run with RETRY_MAX.
     */
    public static final int MAX_SCAN_AP_TIMES = 6;
    public static final int MAX_SWITCH_AP_TIMES = 5;
    /**
     * Compared strictly, so the configuration goes out at most five times, with counter values 0
     * through 4.
     */
    public static final int MAX_RESEND_AP_TIMES = 4;
    /**
     * Checked before each reconnect, with the counter raised only when a retry actually runs.
     * Traced: attempt 1 fails with counter 0, retries raise it to 1, 2, 3 and 4, and the failure
     * of attempt 5 sees 4 >= 4. That makes five attempts, 1500 ms apart.
     */
    public static final int MAX_RECONN_AP_TIMES = 4;
    /**
     * The counter rises after every polling round and is compared with >=, so the fifth round
     * without an online signal reports RETRY_MAX, about 8 s after the first round.
     */
    public static final int MAX_CHECK_AP_ONLINE = 5;
    /**
     * The counter rises on entry and the limit is checked before waiting. Calls 1 to 9 each wait
     * 3000 ms, and call 10 fails at once, so the phone has about 27 s to leave the hotspot.
     */
    public static final int MAX_SWITCH_ORIGIN_TIMES = 10;
    public static final long AP_DEFAULT_TIMEOUT = 20000;

    /**
     * If no scan result moves the state out of SCAN_AP within 3 s of a scan start, the run ends
     * with TIMEOUT.
     */
    public static final long TIMEOUT_SCAN_AP = 3000;
    /**
     * Time allowed for the phone to report a connection after connectWifi is issued.
     */
    public static final long TIMEOUT_SWITCH_AP = 8000;

    public static final long INTERVAL_SCAN_AP = 1000;
    public static final long INTERVAL_SWITCH_AP = 1000;
    public static final long INTERVAL_CONN_AP = 1500;
    public static final long INTERVAL_SENDCONF_AP = 2000;
    public static final long INTERVAL_CHECK_AP_ONLINE = 2000;
    public static final long INTERVAL_SWITCH_ORIGIN = 3000;

    /**
     * Wait after the hotspot connection is reported before the TCP connect is attempted on a
     * thread-pool thread.
     */
    public static final long DELAY_CONN_AP = 3500;

    public static final String TAG = "DEBUG_AP";

    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static ApModuleManager mInstance;

    /**
     * Packet sequence source. It is null until init, so getSn must not be called earlier.
     */
    private AtomicInteger mSn;
    /**
     * Volatile because it is read and written from main-looper Runnables, network callbacks and
     * the thread-pool connect task.
     */
    private volatile STATE mCurState = STATE.STARTED;
    /**
     * Filled by doScanWiFiForAp with how the phone was connected before the run, plus the Wi-Fi
     * info and configuration when it was on another network.
     */
    private PrevNetworkInfo mPrevNetworkInfo;
    /**
     * Outgoing packets keyed by sequence number. A packet is removed when its acknowledgement
     * arrives, and every use is null-checked.
     */
    private SyncMapCache<Integer, OutPacket> mSendPacketCache;
    /**
     * Network ids returned by connectWifi, keyed by hotspot SSID. The cache is emptied when the
     * SDK pauses.
     */
    private SyncMapCache<String, Integer> mNetIdCache;

    /**
     * Attempt counters for each step. reset() zeroes all six at the start and the end of a run.
     */
    private volatile int mScanApTimes;
    private volatile int mSwitchApTimes;
    private volatile int mConnApTimes;
    private volatile int mSendConfTimes;
    private volatile int mCheckApOnlineTimes;
    private volatile int mCheckOriginNetTimes;

    /**
     * Bound to the main looper in init and dropped in finallize. While it is null, runMainThread
     * and runMainThreadDelay discard their Runnables.
     */
    private Handler mUIHandler;
    private volatile boolean mIsApConnected;
    /**
     * Set when a discovery ack carries the device MAC during WAIT_AP_ONLINE.
     */
    private volatile boolean mIsApLocalOnline;
    /**
     * Set when the server reports the device MAC as online.
     */
    private volatile boolean mIsApRemoteOnline;
    /**
     * True once the phone reports a connection to an SSID that does not match the hotspot while
     * the run is in SWITCH_TO_ORIGIN_WIFI.
     */
    private volatile boolean mIsSwitchOrginNetwork;

    private ApModeListener mApModeListener;
    private ModConfInfo mTargetStaConf;
    private String mApIp = AP_DEFAULT_IP;
    private int mApPort = AP_DEFAULT_PORT;
    /**
     * MAC learned from discovery acks while connecting or configuring. checkApOnline needs it for
     * the server query and for matching local acks.
     */
    private String mApMac;
    private String mApSSID = AP_DEFAULT_SSID;

    public static ApModuleManager getInstance() {
        if (mInstance == null) {
            mInstance = new ApModuleManager();
        }
        return mInstance;
    }

    private ApModuleManager() {
    }

    public int getSn() {
        // Wraps at 65536: when the counter has reached 64*1024 it is reset to 65536 % 65536 = 0,
        // and incrementAndGet then returns 1. Returned values therefore run from 1 to 65536 and
        // are never 0.
        if (mSn.get() >= (64 * 1024)) {
            synchronized (this) {
                mSn.set(mSn.get() % (64 * 1024));
            }
        }
        return mSn.incrementAndGet();
    }

    /**
     * Must run before a provisioning run, because getSn and every main-thread post depend on the
     * objects created here.
     */
    public void init() {
        mIsApConnected = false;
        mSn = new AtomicInteger(0);
        mPrevNetworkInfo = new PrevNetworkInfo();
        mNetIdCache = new SyncMapCache<String, Integer>();
        // Every listener callback in this class is posted through this Handler, so the listener
        // always runs on the main thread.
        mUIHandler = new Handler(BizManager.getInstance().getContext().getMainLooper());
    }

    /**
     * Called on SDK pause. It empties only the network-id cache and leaves an ongoing run's state
     * and timers as they are.
     */
    public void clear() {
        mNetIdCache.clear();
    }

    /**
     * Releases the handler and caches on destroy. After this, posted results are discarded until
     * init runs again.
     */
    public void finallize() {
        mPrevNetworkInfo = null;
        mNetIdCache = null;
        mUIHandler = null;
    }

    @Override
    public void onSdkStart() {
        this.init();
    }

    @Override
    public void onSdkResume() {

    }

    @Override
    public void onSdkPause() {
        this.clear();
    }

    @Override
    public void onSdkDestroy() {
        this.finallize();
    }

    void runMainThread(Runnable runnable) {
        if (mUIHandler != null && runnable != null) {
            mUIHandler.post(runnable);
        }
    }

    void runMainThreadDelay(Runnable runnable, long delayMillis) {
        if (mUIHandler != null && runnable != null) {
            mUIHandler.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Returns silently, with no listener call, if either argument is null. State, counters and
     * target are set before the network listeners are registered. The listeners are registered
     * before the scan starts, so the scan's result callback finds SCAN_AP and the current
     * configuration.
     */
    public void startSmartApConfig(ModConfInfo staConf, ApModeListener listener) {
        if (staConf == null || listener == null) {
            return;
        }
        this.mCurState = STATE.STARTED;
        SkySDK.setSDKDetailStatus(SkySDK.DetailStatus.AP_CONFIG);
        this.reset();
        this.mTargetStaConf = staConf;
        this.mApModeListener = listener;
        // The AP's name and address come from the SDK settings when they are set there.
        SDKConfig config = SkySDK.getConfig();
        // A null SSID or IP, or a port of zero or less, from the config falls back to the built-in
        // defaults.
        mApSSID = config.getApSSID() != null ? config.getApSSID() : AP_DEFAULT_SSID;
        mApIp = config.getApIp() != null ? config.getApIp() : AP_DEFAULT_IP;
        mApPort = config.getApPort() > 0 ? config.getApPort() : AP_DEFAULT_PORT;

        NetworkManager.getInstance().addNetworkCallback(mNetworkListener);
        NetworkManager.getInstance().addPacketRecvListener(mPacketRecvListener);

        doScanWiFiForAp();
    }

    /**
     * Clears counters, flags and the learned MAC but not mCurState, the listener or the target
     * configuration; callers set the state themselves.
     */
    public void reset() {
        mScanApTimes = 0;
        mSwitchApTimes = 0;
        mConnApTimes = 0;
        mSendConfTimes = 0;
        mCheckOriginNetTimes = 0;
        mCheckApOnlineTimes = 0;

        mIsApConnected = false;
        mIsApLocalOnline = false;
        mIsApRemoteOnline = false;
        mIsSwitchOrginNetwork = false;
        mApMac = null;
    }

    /**
     * Terminal step for every outcome. Setting FINISHED disarms the state-guarded timers, the AP
     * TCP link is stopped, and both NetworkManager listeners are removed so later events do not
     * reach this run.
     */
    public void finish() {
        SkyLog.e(TAG, "ap conf -- finished!");
        this.reset();
        mCurState = STATE.FINISHED;

        SkySDK.setSDKDetailStatus(SkySDK.DetailStatus.NORMAL);

        this.stopConnectAp();

        NetworkManager.getInstance().removeNetworkCallback(mNetworkListener);
        NetworkManager.getInstance().removePacketRecvListener(mPacketRecvListener);
    }

    /**
     * This is the entry point of each scan round. It records how the phone was connected before
     * the flow and chooses the next state. Only SCAN_AP actively starts a scan here. ENABLE_WIFI
     * waits for a NetworkListener callback.
     */
    public void doScanWiFiForAp() {
        final Context context = BizManager.getInstance().getContext();
        boolean isWiFiEnable = WiFiHelper.isWifiEnable(context);
        // Wi-Fi is off: enabling is requested, and the flow continues only when onWiFiEnableChange
        // reports it enabled while the state is ENABLE_WIFI.
        if (!isWiFiEnable) {
            boolean openResult = WiFiHelper.openWifi(context);

            if (mPrevNetworkInfo != null) {
                mPrevNetworkInfo.netType = PrevNetworkInfo.NETWORK_TYPE_2G3G;
            }
            this.mCurState = STATE.ENABLE_WIFI;
            SkyLog.e(TAG, "第0步，开启WiFi");
            // If the enable request itself fails, there is no callback to wait for, so the
            // listener gets DISABLED and the run ends.
            if (!openResult) {
                this.runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mApModeListener != null) {
                            mApModeListener.onOpenWiFiResult(false, ERRTYPE.DISABLED);
                        }
                        finish();
                    }
                });
            }
        } else {
            boolean isWiFiConn = WiFiHelper.isWifiConnected(context);
            if (isWiFiConn) {
                String curWiFiSSID = WiFiHelper.getCurrentSSID(context);
                // SSIDs are matched by substring in both directions, so a current SSID of "AP_1"
                // counts as the hotspot "AP", and the reverse also matches. The same rule is used
                // in onWiFiConnectChange.
                if (curWiFiSSID.contains(mApSSID) || mApSSID.contains(curWiFiSSID)) {
                    //当前网络就是ap的网络
                    this.mCurState = STATE.CONNECT_AP;
                    // The phone is already on the hotspot, so the scan and switch steps are
                    // skipped and the TCP connect runs on the calling thread.
                    doConnectToAp(mApSSID, mApIp, mApPort);
                } else {
                    //当前网络不是ap的网络，先扫描
                    if (mPrevNetworkInfo != null) {
                        mPrevNetworkInfo.netType = PrevNetworkInfo.NETWORK_TYPE_OTHER_WIFI;
                        mPrevNetworkInfo.wifiInfo = WiFiHelper.getCurrentWifiInfo(context);
                        mPrevNetworkInfo.wifiConfig = WiFiHelper.getCurrentWifiConfig(context);
                    }
                    this.mCurState = STATE.SCAN_AP;
                    SkyLog.e(TAG, "第一步，扫描AP. 次数：" + mScanApTimes);
                }
            } else {
                if (mPrevNetworkInfo != null) {
                    mPrevNetworkInfo.netType = PrevNetworkInfo.NETWORK_TYPE_CONNECTING;
                }
                // Wi-Fi is on but not connected, for example just turned on, so the AP is
                // scanned for as from any other network.
                this.mCurState = STATE.SCAN_AP;
            }
        }
        // Results arrive through onGetScanResult, which either rescans, switches to the hotspot,
        // or gives up.
        if (this.mCurState == STATE.SCAN_AP) {
            boolean isScanEnable = WiFiHelper.startScan(context);
            if (isScanEnable) {
                // The counter rises before the timeout is armed, and the timeout captures this
                // attempt's number. A later rescan raises the counter, so an older timeout sees a
                // mismatch and does nothing. Example: scan 1 returns no hotspot after 500 ms and
                // the rescan at 1500 ms makes the counter 2. Scan 1's timeout at 3000 ms then
                // compares 1 with 2 and returns.
                final int curScanTimes = ++this.mScanApTimes;
                this.runMainThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        if (mCurState == STATE.SCAN_AP && curScanTimes == mScanApTimes) {
                            if (mApModeListener != null) {
                                mApModeListener.onScanResult(false, ERRTYPE.TIMEOUT);
                            }
                            finish();
                        }
                    }
                }, TIMEOUT_SCAN_AP);
                this.runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mApModeListener != null) {
                            mApModeListener.onScanning(curScanTimes);
                        }
                    }
                });
            } else {
                // The system refused to start a scan, which no retry here can recover from, so the
                // run ends with DISABLED.
                this.runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mApModeListener != null) {
                            mApModeListener.onScanResult(false, ERRTYPE.DISABLED);
                        }
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Uses only the built-in defaults, ignoring SDKConfig. It does not change the state, so
     * retries happen only if the state is already CONNECT_AP.
     */
    public void doConnectToApDefault() {
        String ssid = AP_DEFAULT_SSID;
        String ip = AP_DEFAULT_IP;
        int port = AP_DEFAULT_PORT;
        ApModuleManager.getInstance().doConnectToAp(ssid, ip, port);
    }

    /**
     * Acts only while Wi-Fi is connected; otherwise it returns with no retry and no listener call.
     * A false return from doStartConnect goes to retryConnectAp, and onConnectApError retries the
     * same way while the state is CONNECT_AP.
     */
    public void doConnectToAp(final String ssid, final String ip, final int port) {
        SkyLog.e(this.getClass().getSimpleName(), "startConnectToAp()! ssid:" + ssid + ", times:" + mConnApTimes);
        final Context context = BizManager.getInstance().getContext();
        boolean isWiFiConn = WiFiHelper.isWifiConnected(context);
        if (isWiFiConn) {
            boolean result = startConnectAp(ip, port, IS_PERSIST);
            if (!result) {
                retryConnectAp(ssid, ip, port);
            }
        }
    }

    /**
     * Once the limit is reached, RETRY_MAX is reported without a state check. Below it, the retry
     * is delayed and runs only if the state is still CONNECT_AP, so a success or finish cancels
     * it.
     */
    private void retryConnectAp(final String ssid, final String ip, final int port) {
        if (mConnApTimes >= MAX_RECONN_AP_TIMES) {
            this.runMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mApModeListener != null) {
                        mApModeListener.onConnApResult(false, ERRTYPE.RETRY_MAX);
                    }
                    finish();
                }
            });
        } else {
            this.runMainThreadDelay(new Runnable() {
                @Override
                public void run() {
                    if (mCurState == STATE.CONNECT_AP) {
                        mConnApTimes++;
                        doConnectToAp(ssid, ip, port);
                    }
                }
            }, INTERVAL_CONN_AP);
        }
    }

    private boolean startConnectAp(String ip, int port, boolean isPersist) {
        // The same TCPCommunication.KEY_AP key is used to start, stop and address packets, so all
        // three refer to one AP link.
        String apKey = TCPCommunication.KEY_AP;
        InetSocketAddress targetAddr = new InetSocketAddress(ip, port);
        return NetworkManager.getInstance().doStartConnect(targetAddr, apKey, IS_TCP, isPersist);
    }

    public boolean stopConnectAp() {
        String apKey = TCPCommunication.KEY_AP;
        return NetworkManager.getInstance().doStopConnect(apKey, IS_TCP);
    }

    /**
     * Sends a device command with the default protocol over the persistent link. It returns
     * sendPacketToAp's result: false when Wi-Fi is down or no packet was built.
     */
    public boolean sendCommandToAp(PacketEntity.PacketType pktType, McuData cmdData, int sn) {
        int protocol = DEFAULT_PROTOCOL;
        boolean isPersist = IS_PERSIST;
        return sendPacketToAp(pktType, cmdData, null, protocol, sn, isPersist);
    }

    public void sendConfigToAp(final ModConfInfo modConf) {
        // Each call takes a fresh sequence number from getSn.
        sendConfigToAp(PacketEntity.PacketType.MODCONFIG, modConf, getSn());
    }

    /**
     * Each resend takes a new sequence number and always uses MODCONFIG, whatever pktType the
     * first call passed. The loop stops when the state leaves SEND_CONFIG_TO_AP, as onReceiveAp
     * does on an ack. Traced: sends at 0, 2, 4, 6 and 8 s with counter 0 to 4, and the check at 10
     * s sees 5 > 4 and ends the run.
     */
    public void sendConfigToAp(final PacketEntity.PacketType pktType, final ModConfInfo modConf, int sn) {
        // The check is strict. With MAX_RESEND_AP_TIMES = 4, the config is sent at most 5 times,
        // 2000 ms apart. Reaching the limit notifies the listener and ends the run.
        if (mSendConfTimes > MAX_RESEND_AP_TIMES) {
            this.runMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mApModeListener != null) {
                        mApModeListener.onSendToApResult(false, ERRTYPE.RETRY_MAX);
                    }
                    finish();
                }
            });
        } else {
            boolean isPersist = IS_PERSIST;
            int protocol = DEFAULT_PROTOCOL;
            // The return value is ignored, so a send skipped because Wi-Fi is down still uses up
            // an attempt.
            sendPacketToAp(pktType, null, modConf, protocol, sn, isPersist);

            this.runMainThreadDelay(new Runnable() {
                @Override
                public void run() {
                    if (mCurState == STATE.SEND_CONFIG_TO_AP) {
                        mSendConfTimes++;
                        sendConfigToAp(PacketEntity.PacketType.MODCONFIG, modConf, getSn());
                    }
                }
            }, INTERVAL_SENDCONF_AP);
        }
    }

    /**
     * Returns true only when Wi-Fi is connected and pktType is one of the four handled types;
     * otherwise nothing is sent. cmdData is read only for DEVCOMMAND and modConf only for
     * MODCONFIG.
     */
    public boolean sendPacketToAp(PacketEntity.PacketType pktType, McuData cmdData, ModConfInfo modConf, int protocol, int sn, boolean isPersist) {
        boolean sendResult = false;
        Context context = BizManager.getInstance().getContext();
        boolean isWiFiConn = WiFiHelper.isWifiConnected(context);
        if (isWiFiConn) {
            String apKey = TCPCommunication.KEY_AP;
            OutPacket packet = null;
            switch (pktType) {
                case DEVLOGIN:
                    packet = PacketHelper.getDevLoginPacket(sn, protocol);
                    break;
                case DEVCHECK:
                    packet = PacketHelper.getDevCheckPacket(sn, protocol);
                    break;
                case DEVCOMMAND:
                    packet = PacketHelper.getDevCmdPacket(sn, cmdData, null, protocol);
                    break;
                case MODCONFIG:
                    packet = PacketHelper.getModConfPacket(sn, modConf, protocol);
                    break;
                default:
                    break;
            }
            if (packet != null) {
                // The destination comes from ProtocolHelper using the AP IP and protocol; the
                // packet is also tagged with the AP link key so NetworkManager routes it over that
                // connection.
                packet.setTargetAddr(ProtocolHelper.getSocketAddr(mApIp, protocol));
                packet.setTargetKey(apKey);
                if (IS_TCP && isPersist) {
                    packet.setFlag(OutPacket.TAG_TCP_PERSIST);
                }
                // The packet is cached under its own sequence number before it is sent, so an ack
                // that arrives quickly can still find and remove it.
                if (mSendPacketCache != null) {
                    mSendPacketCache.add(packet.getSn(), packet);
                }
                NetworkManager.getInstance().doSendPacket(packet, IS_TCP);
                sendResult = true;
            }
        }
        return sendResult;
    }

    /**
     * Advances the run only in CONNECT_AP; in any other state it just records that the link is up.
     * The state moves before sendConfigToAp so that the resend timer it arms finds
     * SEND_CONFIG_TO_AP. With no target configuration nothing is sent, and the run waits for an
     * ack or a finish.
     */
    public void onConnectApSuccess(IOHandler ioHandler) {
        SkyLog.e(TAG, "connect to ap success!");
        this.mIsApConnected = true;
        if (this.mCurState == STATE.CONNECT_AP) {
            this.mCurState = STATE.SEND_CONFIG_TO_AP;
            SkyLog.e(TAG, "第四步，发送STA配置信息到AP");
            if (mTargetStaConf != null) {
                final ModConfInfo modConf = mTargetStaConf;
                this.sendConfigToAp(PacketEntity.PacketType.MODCONFIG, modConf, getSn());
            }
            this.runMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mApModeListener != null) {
                        mApModeListener.onConnApResult(true, ERRTYPE.SUCCESS);
                    }
                }
            });
        }
    }

    /**
     * Only a failed connect during CONNECT_AP is retried; errors in later steps just clear the
     * connected flag.
     */
    public void onConnectApError(IOHandler ioHandler, int code, String err) {
        SkyLog.e(TAG, "connect to ap fail!");
        this.mIsApConnected = false;
        if (this.mCurState == STATE.CONNECT_AP) {
            this.retryConnectAp(mApSSID, mApIp, mApPort);
        }
    }

    /**
     * A closed link only clears the flag; the state is left as it is, so an ack already received
     * still lets the run proceed.
     */
    public void onCloseAp(IOHandler ioHandler) {
        SkyLog.e(TAG, "connect to ap closed!");
        this.mIsApConnected = false;
    }

    public void onSendApError(IOHandler ioHandler, OutPacket packet, ErrorConst type, String err) {
    }

    /**
     * The protocol is inferred from the packet's source port, and a sequence number parsed from
     * the payload replaces the packet's own only when it is positive. Only a configuration ack or
     * a device-check ack triggers anything.
     */
    public void onReceiveAp(IOHandler ioHandler, InPacket packet) {
        SkyLog.e(TAG, "recv from ap !");
        int localPort = packet.getSourceAddr().getPort();
        int protocol = ProtocolHelper.getProtocolWithPort(localPort);
        int sn = PacketHelper.resolvePacketSn(packet, protocol);
        if (sn > 0) {
            packet.setSn(sn);
        }
        PacketEntity.PacketType pktType = PacketHelper.resolvePacketType(packet, protocol);
        if (pktType != null) {
            packet.setType(pktType);
            switch (pktType) {
                case MODCONFIG_ACK:
                case DEVCHECK_ACK:
                    // The ack stops the AP handler, removes the acknowledged packet, and leaves
                    // SEND_CONFIG_TO_AP, which also ends the resend loop.
                    ioHandler.stopRunning();
                    if (mSendPacketCache != null) {
                        mSendPacketCache.remove(packet.getSn());
                    }
                    this.mCurState = STATE.SWITCH_TO_ORIGIN_WIFI;
                    SkyLog.e(TAG, "第五步，切网回原网");

                    // Must follow the state change, because checkSwitchToOriginNetwork does
                    // nothing unless the state is SWITCH_TO_ORIGIN_WIFI.
                    this.checkSwitchToOriginNetwork();
                    this.runMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mApModeListener != null) {
                                mApModeListener.onSendToApResult(true, ERRTYPE.SUCCESS);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does not change networks itself. It waits for onWiFiConnectChange to report a non-hotspot
     * connection, checking mIsSwitchOrginNetwork every 3000 ms. If the state is no longer
     * SWITCH_TO_ORIGIN_WIFI, for example after a finish, the chain stops.
     */
    private void checkSwitchToOriginNetwork() {
        //切回原来的网络
        if (this.mCurState == STATE.SWITCH_TO_ORIGIN_WIFI) {
            this.mCheckOriginNetTimes++;
            if (this.mCheckOriginNetTimes >= MAX_SWITCH_ORIGIN_TIMES) {
                this.runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mApModeListener != null) {
                            mApModeListener.onSwitchToOrigin(false, ERRTYPE.RETRY_MAX);
                        }
                        finish();
                    }
                });
            } else {
                this.runMainThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        // Once the phone is on another network, online polling starts before the
                        // listener hears of the switch, so checkApOnline already sees
                        // WAIT_AP_ONLINE.
                        if (mIsSwitchOrginNetwork) {
                            SkyLog.e(TAG, "第六步，等待AP上线 ");
                            mCurState = STATE.WAIT_AP_ONLINE;
                            checkApOnline();
                            runMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mApModeListener != null) {
                                        mApModeListener.onSwitchToOrigin(true, ERRTYPE.SUCCESS);
                                    }
                                }
                            });
                        } else {
                            checkSwitchToOriginNetwork();
                        }
                    }
                }, INTERVAL_SWITCH_ORIGIN);
            }
        }
    }

    /**
     * Each round first checks the two online flags. If neither is set and a MAC is known, it sends
     * one asynchronous server query and counts the round. If no MAC was learned, neither a
     * discovery ack nor the server query can succeed, and the rounds run out to RETRY_MAX. The
     * chain stops once the state leaves WAIT_AP_ONLINE.
     */
    private void checkApOnline() {
        if (this.mCurState == STATE.WAIT_AP_ONLINE) {
            if (this.mIsApLocalOnline || this.mIsApRemoteOnline) {
                runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mApModeListener != null) {
                            mApModeListener.onApOnlineResult(true, ERRTYPE.SUCCESS);
                        }
                        finish();
                    }
                });
            } else {
                if (this.mApMac != null) {
                    DevJo devJo = new DevJo();
                    devJo.device_mac = this.mApMac;

                    HttpAgent.getDevInfo(BizManager.getInstance().getContext(), devJo, 0, new HttpResp.HttpRespListener() {
                        @Override
                        public void onGotResp(HttpResp result) {
                            // A reply that comes after the run has ended is dropped.
                            if (result.success && mCurState == STATE.WAIT_AP_ONLINE) {
                                DevJo devInfo = (DevJo) result.extras.get(HttpAgent.EXTRA_RESP_DEV_JO);
                                // Only the exact string "1" marks the device online; null or any
                                // other value leaves the flag unset, and the next round asks
                                // again.
                                if (devInfo.device_online != null && devInfo.device_online.equals("1")) {
                                    mIsApRemoteOnline = true;
                                    runMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mApModeListener != null) {
                                                mApModeListener.onApOnlineResult(true, ERRTYPE.SUCCESS);
                                            }
                                            finish();
                                        }
                                    });
                                }
                                SkyLog.e(TAG, "从服务器查找到MAC的设备:" + mApMac + ", online= " + devInfo.device_online);
                            }
                        }
                    });
                }
                // The round is counted whether or not a query was sent, so a server reply still
                // pending when the fifth round fails cannot change the reported result.
                this.mCheckApOnlineTimes++;
                if (mCheckApOnlineTimes >= MAX_CHECK_AP_ONLINE) {
                    this.runMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mApModeListener != null) {
                                mApModeListener.onApOnlineResult(false, ERRTYPE.RETRY_MAX);
                            }
                            finish();
                        }
                    });
                } else {
                    this.runMainThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            checkApOnline();
                        }
                    }, INTERVAL_CHECK_AP_ONLINE);
                }
            }
        }
    }

    public void onReceiveApError(IOHandler ioHandler, int code, String err) {
    }

    /**
     * Discovery acks have two uses: while connecting or configuring they teach the device MAC, and
     * after the switch back they confirm that the device is on the local network.
     */
    NetworkManager.PacketRecvListener mPacketRecvListener = new NetworkManager.PacketRecvListener() {
        @Override
        public void onRecvFindAck(String mac, String deviceIp) {
            SkyLog.e(TAG, "onRecvFindAck------Mac: " + mac);
            if (mCurState != null) {
                switch (mCurState) {
                    case CONNECT_AP:
                    case SEND_CONFIG_TO_AP:
                        // A later ack in these states overwrites the MAC, so the last reporting
                        // device is the one checked online.
                        if (mac != null) {
                            mApMac = mac;
                            SkyLog.e(TAG, "------1 发现AP Mac: " + mac);
                        }
                        break;
                    case WAIT_AP_ONLINE:
                        // Only an ack whose MAC equals the learned one counts; acks from other
                        // devices are ignored.
                        if (mac != null && mApMac != null && mac.equals(mApMac)) {
                            mIsApLocalOnline = true;
                            SkyLog.e(TAG, "------2 发现AP Mac: " + mac);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Wi-Fi events drive the early steps: enabling resumes the scan, scan results trigger the
     * switch, and connection changes confirm the hotspot or the return to another network.
     */
    NetworkManager.NetworkListener mNetworkListener = new NetworkManager.NetworkListener() {
        @Override
        public void onWiFiEnableChange(Context context, boolean isEnable) {
            if (isEnable) {
                // Enabling is acted on only while waiting in ENABLE_WIFI. The scan is started
                // before success is reported, so the listener's onScanning follows
                // onOpenWiFiResult.
                if (mCurState == STATE.ENABLE_WIFI) {
                    doScanWiFiForAp();
                    runMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mApModeListener != null) {
                                mApModeListener.onOpenWiFiResult(true, ERRTYPE.SUCCESS);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onWiFiConnectChange(Context context, boolean isConnected, WifiInfo wifiInfo) {
            // Disconnections are ignored; only a reported connection is checked against the
            // hotspot name.
            if (isConnected) {
                String curWiFiSSID = WiFiHelper.getCurrentSSID(context);
                if (curWiFiSSID.contains(mApSSID) || mApSSID.contains(curWiFiSSID)) {
                    switch (mCurState) {
                        case SWITCH_AP:
                        case WAIT_USER_SWITCH_AP:
                            // Leaving SWITCH_AP disarms the switch timeout. The TCP connect runs
                            // on a pool thread after DELAY_CONN_AP, and its retries then go back
                            // through the main looper.
                            mCurState = STATE.CONNECT_AP;
                            SkyLog.e(TAG, "第三步，与AP建立TCP连接");
                            ThreadPoolManager.getInstance().schedule(new Callable<Object>() {
                                @Override
                                public Object call() throws Exception {
                                    doConnectToAp(mApSSID, mApIp, mApPort);
                                    return null;
                                }
                            }, DELAY_CONN_AP, TimeUnit.MILLISECONDS);

                            runMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mApModeListener != null) {
                                        mApModeListener.onSwitchApResult(true, ERRTYPE.SUCCESS);
                                    }
                                }
                            });
                            break;
                        case SWITCH_TO_ORIGIN_WIFI:
                            // The phone is still on the hotspot, so the origin check keeps
                            // waiting.
                            mIsSwitchOrginNetwork = false;
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (mCurState) {
                        case SWITCH_AP:
                        case WAIT_USER_SWITCH_AP:
                            // Joining some other network during the switch means the hotspot was
                            // not reached, and the run ends with WRONG_AP.
                            runMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mApModeListener != null) {
                                        mApModeListener.onSwitchApResult(false, ERRTYPE.WRONG_AP);
                                    }
                                    finish();
                                }
                            });
                            break;
                        case SWITCH_TO_ORIGIN_WIFI:
                            // Any non-hotspot connection counts as the return; it is not compared
                            // with the network saved in mPrevNetworkInfo.
                            mIsSwitchOrginNetwork = true;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        @Override
        public void onConnectivityChange(Context context, boolean isConnected) {
        }

        @Override
        public void onGetScanResult(Context context, List<ScanResult> results) {
            // Results outside SCAN_AP are ignored. The check asks WiFiHelper for the hotspot SSID
            // instead of searching the results list passed in.
            if (mCurState == STATE.SCAN_AP) {
                boolean isApScanExist = WiFiHelper.isApScanExist(context, mApSSID);
                //一直扫描，直到扫描到才会进行切换
                if (!isApScanExist) {
                    // Counter values are 1 to 6 by now, so the sixth result without the hotspot
                    // ends the run. Otherwise a rescan goes through doScanWiFiForAp after 1000 ms,
                    // which re-checks Wi-Fi and connects directly if the phone has meanwhile
                    // joined the hotspot.
                    if (mScanApTimes >= MAX_SCAN_AP_TIMES) {
                        runMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mApModeListener != null) {
                                    mApModeListener.onScanResult(false, ERRTYPE.RETRY_MAX);
                                }
                                finish();
                            }
                        });
                    } else {
                        runMainThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                if (mCurState == STATE.SCAN_AP) {
                                    doScanWiFiForAp();
                                }
                            }
                        }, INTERVAL_SCAN_AP);
                    }
                } else {
                    // Leaving SCAN_AP also disarms the pending scan timeout.
                    mCurState = STATE.SWITCH_AP;
                    SkyLog.e(TAG, "第二步，自动切换到AP");
                    // 自动连接
                    int netId = WiFiHelper.connectWifi(context, mApSSID, null, WiFiHelper.WIFI_CIPHER_NOPASS);
                    if (netId < 0) {
                        runMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mApModeListener != null) {
                                    mApModeListener.onSwitchApResult(false, ERRTYPE.DISABLED);
                                }
                                finish();
                            }
                        });
                    } else {
                        if (mNetIdCache != null) {
                            mNetIdCache.add(mApSSID, netId);
                        }
                        // This uses the same guard as the scan timeout. The switch fails after
                        // TIMEOUT_SWITCH_AP only if the state is still SWITCH_AP and no newer switch
                        // has started. A connect callback moves the state on and disarms it.
                        final int curSwitchTimes = ++mSwitchApTimes;
                        runMainThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                if (mCurState == STATE.SWITCH_AP) {
                                    if (curSwitchTimes == mSwitchApTimes) {
                                        if (mApModeListener != null) {
                                            mApModeListener.onSwitchApResult(false, ERRTYPE.TIMEOUT);
                                        }
                                        finish();
                                    }
                                }
                            }
                        }, TIMEOUT_SWITCH_AP);
                        runMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mApModeListener != null) {
                                    mApModeListener.onScanResult(true, ERRTYPE.SUCCESS);
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Reason paired with each listener result; SUCCESS accompanies a true result in every call
     * this class makes.
     */
    public enum ERRTYPE {
        SUCCESS,
        DISABLED,
        TIMEOUT,
        RETRY_MAX,
        WRONG_AP
    }

    /**
     * A normal run goes STARTED, optionally ENABLE_WIFI, SCAN_AP, SWITCH_AP, CONNECT_AP,
     * SEND_CONFIG_TO_AP, SWITCH_TO_ORIGIN_WIFI, WAIT_AP_ONLINE, FINISHED. WAIT_USER_SWITCH_AP is
     * handled like SWITCH_AP in the connection callback.
     */
    public enum STATE {
        STARTED,
        ENABLE_WIFI,
        SCAN_AP,
        SWITCH_AP,
        WAIT_USER_SWITCH_AP,
        CONNECT_AP,
        SEND_CONFIG_TO_AP,
        SWITCH_TO_ORIGIN_WIFI,
        WAIT_AP_ONLINE,
        FINISHED
    }

    /**
     * Snapshot of the phone's connection before the run: netType is one of the constants below,
     * and the Wi-Fi fields are filled only when another Wi-Fi network was connected.
     */
    private class PrevNetworkInfo {

        public static final int NETWORK_TYPE_2G3G = 0;
        public static final int NETWORK_TYPE_OTHER_WIFI = 1;
        public static final int NETWORK_TYPE_CONNECTING = 2;
        public static final int NETWORK_TYPE_SAME_AP = 3;

        public int netType;
        public WifiInfo wifiInfo;
        public WifiConfiguration wifiConfig;
    }

    /**
     * Every call this class makes to the listener is posted through runMainThread, so it runs on
     * the main looper. A false result is followed by finish in the same Runnable, except
     * onConnApResult, onSwitchApResult and onApOnlineResult on success where the run continues or
     * has already finished.
     */
    public interface ApModeListener {
        //开启wifi
        public void onOpeningWiFi();

        public void onOpenWiFiResult(boolean isSuccess, ERRTYPE errType);

        //扫描AP的状态
        public void onScanning(int scanTimes);

        public void onScanResult(boolean isSuccess, ERRTYPE errType);

        //切换到AP网络状态
        public void onSwitchingAp(int switchTimes);

        public void onSwitchApResult(boolean isSuccess, ERRTYPE errType);

        //TCP连接状态
        public void onConnApResult(boolean isSuccess, ERRTYPE errType);

        //发送配置信息状态
        public void onSendToApResult(boolean isSuccess, ERRTYPE errType);

        //切网回原网状态
        public void onSwitchToOrigin(boolean isSuccess, ERRTYPE errType);

        //服务器检测AP是否上线
        public void onApOnlineResult(boolean isSuccess, ERRTYPE errType);
    }
}
