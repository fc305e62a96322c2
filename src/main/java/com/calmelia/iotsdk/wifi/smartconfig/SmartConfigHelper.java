/*
 * Provisions a device onto Wi-Fi through an EsptouchTask and reports results to a caller's
 * SmartlinkListener on the main thread. startSmartLink stops the network broadcaster, builds a
 * task for the current access point and runs it on a pool thread. Results come through
 * InnerSmartlinkCallback into handleEspResult, which posts either a found module or a timeout. A
 * run stays marked as running until cancelSmartlink or finish, so a second start while running
 * interrupts the task, resets state and retries after 1500 ms. finish restores the broadcaster and
 * the SDK's normal status.
 */
package com.calmelia.iotsdk.wifi.smartconfig;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.manage.NetworkManager;
import com.calmelia.iotsdk.thread.ThreadPoolManager;
import com.calmelia.iotsdk.util.WiFiHelper;
import com.calmelia.iotsdk.wifi.ISmartLinkHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;

public class SmartConfigHelper implements ISmartLinkHelper {

    public static final String TAG = "DEBUG_SMARTLINK";
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static SmartConfigHelper mInstance;

    private Handler mUIHandler;
    private InnerSmartlinkCallback mInnerCallback;
    private SmartlinkListener mOutterCallback;

    private IEsptouchTask mEsptouchTask;
    private Set<String> mLocalCache;
    private volatile boolean mFoundNewModule;
    /**
     * Chooses between a fresh start and a restart in startSmartLink; set true on start and cleared
     * only by reset.
     */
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

    private static final int EXPECT_TASK_RESULT_COUNT = 1;
    /**
     * 60 * 1000 = 60000, passed to the EsptouchTask as its timeout.
     */
    private static final int TIMEOUT_MILLISECOND = 60 * 1000;
    private static final long INTERVAL_HTTP_SEARCH = 3 * 1000;
    private static final long DELAY_TIMEOUT = 16 * 1000;
    private static final long DELAY_HTTP = 5 * 1000;

    /**
     * Synchronized so concurrent first calls build one instance; the context is used only by the
     * first call, later contexts are ignored.
     */
    public synchronized static SmartConfigHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SmartConfigHelper(context);
        }

        return mInstance;
    }

    private SmartConfigHelper(Context context) {
        // Binds the handler to the main looper so every listener callback runs on the main thread.
        mUIHandler = new Handler(context.getMainLooper());
        mInnerCallback = new InnerSmartlinkCallback();
        mLocalCache = new HashSet<>();
    }

    @Override
    public void startSmartLink(final Context context, final String ssid, final String passwd, SmartlinkListener smartlinkListener) {
        // A run that found a module is still marked running until finish or cancel, so calling
        // start again takes the restart branch.
        if (!mIsRunning) {
            mIsRunning = true;
            mRunTimes++;
            SkySDK.setSDKDetailStatus(SkySDK.DetailStatus.SMARTLINK);
            mSSID = ssid;
            mPasswd = passwd;
            mOutterCallback = smartlinkListener;

            // The broadcaster stays stopped for the whole run; finish restarts it.
            NetworkManager.getInstance().stopBroadcaster();

            String apBssid = WiFiHelper.getCurrentBSSID(context);
            boolean isSsidHidden = WiFiHelper.isHiddenSSID(context);

            // The BSSID and hidden flag are read from the Wi-Fi the phone is connected to at call
            // time.
            mEsptouchTask = new EsptouchTask(ssid, apBssid, passwd, isSsidHidden, TIMEOUT_MILLISECOND, context);
            mEsptouchTask.setEsptouchListener(mInnerCallback);

            // executeForResults blocks, so it runs on the pool thread rather than the caller's.
            ThreadPoolManager.getInstance().submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    List<IEsptouchResult> resultList = mEsptouchTask.executeForResults(EXPECT_TASK_RESULT_COUNT);

                    if (resultList == null || resultList.size() < EXPECT_TASK_RESULT_COUNT) {

                    }

                    return null;
                }
            });
        } else {
            // reset clears mIsRunning, so the delayed call below starts fresh instead of looping
            // back here.
            if (mEsptouchTask != null) {
                mEsptouchTask.interrupt();
            }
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
        if (mEsptouchTask != null) {
            mEsptouchTask.interrupt();
        }
        // Works even before any start, because a null task is skipped.
        finish();
    }

    /**
     * Clears per-run state but leaves the broadcaster and SDK status alone, which is why restart
     * does not restore them.
     */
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
        // Restarts the broadcaster with 5 * 1000 = 5000 as its argument and returns the SDK status
        // to NORMAL.
        NetworkManager.getInstance().startBroadcaster(5 * 1000);
        SkySDK.setSDKDetailStatus(SkySDK.DetailStatus.NORMAL);
    }


    public class InnerSmartlinkCallback implements IEsptouchListener {

        @Override
        public void onEsptouchResultAdded(IEsptouchResult result) {
            handleEspResult(result);
        }
    }

    /**
     * Null or cancelled results are dropped; a failed result is reported as a timeout; a success
     * with an empty BSSID reports nothing.
     */
    private void handleEspResult(final IEsptouchResult result) {
        if (result == null || result.isCancelled()) {
            return;
        }

        if (result.isSuc()) {
            if (!TextUtils.isEmpty(result.getBssid())) {
                if (mUIHandler != null) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOutterCallback != null) {
                                // The listener is read when the post runs, so a newer start's
                                // listener receives events still queued; for example
                                // "18fe34a1b2c3" arrives as "18FE34A1B2C3", with null device info.
                                mOutterCallback.onFindNewModule(result.getBssid().toUpperCase(), null);
                            }
                        }
                    });
                }
            }
        } else {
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
    }
}
