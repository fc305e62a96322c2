/*
 * Provisions a device onto Wi-Fi through the SmartLinkManipulator singleton and relays its
 * callbacks to a caller's SmartlinkListener on the main thread. startSmartLink stores the
 * listener, configures the manipulator with SSID and password, stops the broadcaster and starts
 * connecting with InnerSmartlinkCallback. Found modules and timeouts are posted through the
 * handler, while onConnectOk or cancelSmartlink calls finish to restore the broadcaster and normal
 * status. A start while already running stops the manipulator, resets state and retries after 1500
 * ms.
 */
package com.calmelia.iotsdk.wifi.smartlink;

import android.content.Context;
import android.os.Handler;

import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.manage.NetworkManager;
import com.calmelia.iotsdk.wifi.ISmartLinkHelper;
import com.example.smartlinklib.ModuleInfo;
import com.example.smartlinklib.SmartLinkManipulator;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

public class SmartlinkHelper implements ISmartLinkHelper {

    public static final String TAG = "DEBUG_SMARTLINK";
    /**
     * Single shared instance; only the first getInstance call's context is used.
     */
    private static SmartlinkHelper mInstance;

    private Handler mUIHandler;
    private InnerSmartlinkCallback mInnerCallback;
    private SmartlinkListener mOutterCallback;


    private Set<String> mLocalCache;
    private volatile boolean mFoundNewModule;
    private volatile boolean mIsRunning = false;
    private ScheduledFuture<?> mHttpFuture;
    private String mSSID;
    private String mPasswd;
    /**
     * Counts each actual start; nothing here resets it.
     */
    private volatile int mRunTimes = 0;
    private volatile int mHttpReqTimes;
    private volatile int mHttpResqTimes;

    private static final long INTERVAL_HTTP_SEARCH = 3 * 1000;
    private static final long DELAY_TIMEOUT = 16 * 1000;
    private static final long DELAY_HTTP = 5 * 1000;

    /**
     * Synchronized so concurrent first calls create one instance.
     */
    public synchronized static SmartlinkHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SmartlinkHelper(context);
        }

        return mInstance;
    }

    private SmartlinkHelper(Context context) {
        mUIHandler = new Handler(context.getMainLooper());
        mInnerCallback = new InnerSmartlinkCallback();
        mLocalCache = new HashSet<>();
    }

    @Override
    public void startSmartLink(final Context context, final String ssid, final String passwd, SmartlinkListener smartlinkListener) {
        // mIsRunning stays true after a found module until onConnectOk, cancel or a failure calls
        // finish.
        if (!mIsRunning) {
            mIsRunning = true;
            mRunTimes++;
            SkySDK.setSDKDetailStatus(SkySDK.DetailStatus.SMARTLINK);
            mSSID = ssid;
            mPasswd = passwd;
            mOutterCallback = smartlinkListener;
            // A socket or host failure ends the run and is reported as a timeout.
            try {
                SmartLinkManipulator.getInstence().setConnection(ssid, passwd, context);
            } catch (SocketException e) {
                e.printStackTrace();
                // finish runs first so the broadcaster and status are restored; the listener was
                // already stored, so the posted timeout reaches it.
                finish();
                mInnerCallback.onConnectTimeOut();
                return;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                finish();
                mInnerCallback.onConnectTimeOut();
                return;
            }
            // The broadcaster is stopped only after the setup succeeded.
            NetworkManager.getInstance().stopBroadcaster();
            SmartLinkManipulator.getInstence().Startconnection(mInnerCallback);
        } else {
            // reset clears mIsRunning so the delayed retry takes the start branch.
            SmartLinkManipulator.getInstence().StopConnection();
            reset();
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startSmartLink(context, ssid, passwd, smartlinkListener);
                }
            }, 1500);
        }
    }

    @Override
    public void cancelSmartlink() {
        // Stops the manipulator and restores the broadcaster and status in one call.
        SmartLinkManipulator.getInstence().StopConnection();
        finish();
    }

    private void reset() {
        mIsRunning = false;
        mFoundNewModule = false;
        mHttpReqTimes = 0;
        mHttpResqTimes = 0;
        if (mLocalCache != null) {
            mLocalCache.clear();
        }
        if (mHttpFuture != null) {
            mHttpFuture.cancel(true);
        }
    }

    public void finish() {
        reset();
        NetworkManager.getInstance().startBroadcaster(5 * 1000);
        SkySDK.setSDKDetailStatus(SkySDK.DetailStatus.NORMAL);
    }


    /**
     * Receives the manipulator's events and forwards them to the outer listener through the
     * main-thread handler.
     */
    public class InnerSmartlinkCallback implements SmartLinkManipulator.ConnectCallBack {

        @Override
        public void onConnect(final ModuleInfo moduleinfo) {
            if (mUIHandler != null) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOutterCallback != null && moduleinfo != null) {
                            // A null module info is skipped; the MAC is passed as given, with null
                            // device info.
                            mOutterCallback.onFindNewModule(moduleinfo.getMac(), null);
                        }
                    }
                });
            }
            // Cancels any pending future stored in mHttpFuture once a module is found.
            if (mHttpFuture != null) {
                mHttpFuture.cancel(true);
            }

        }

        @Override
        public void onConnectTimeOut() {
            if (mUIHandler != null) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOutterCallback != null) {
                            mOutterCallback.onConnectTimeOut();
                        }
                    }
                });
            }
        }

        @Override
        public void onConnectOk() {
            // Ends the run: clears state, restarts the broadcaster and sets the SDK status back to
            // NORMAL.
            finish();
        }
    }
}
