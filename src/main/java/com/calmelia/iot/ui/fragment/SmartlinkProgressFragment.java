/*
 * Runs Wi-Fi provisioning for a device and reports the result to the hosting Activity through
 * Listener. On every onStart, each ISmartLinkHelper held by MainApplication starts with the SSID
 * and password. Meanwhile a 50-second ProgressTimer fills the donut and reports SMARTLINK_TIMEOUT
 * if it runs out. A helper callback either settles the result at once from a returned DevJo or
 * schedules handleOnlineCheck, which polls the server for the device by MAC. Cancelling stops
 * every helper and the timer. Every report is dropped unless the fragment is visible and still has
 * a listener.
 */
package com.calmelia.iot.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseFragment;
import com.calmelia.iot.app.base.MainApplication;
import com.calmelia.iot.model.DevVo;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.wifi.ISmartLinkHelper;
import com.github.lzyzsd.circleprogress.DonutProgress;

/**
 * 显示配网进度的Fragment
 */
public class SmartlinkProgressFragment extends BaseFragment {
    private static final String DEBUG_TAG = "SmartlinkProgress";

    // the fragment initialization parameters
    private static final String ARG_WIFI_SSID = "SSID";
    private static final String ARG_WIFI_PASSWD = "PASSWORD";
    /**
     * Expected device MAC. When it is empty, any module that answers is accepted.
     */
    private static final String ARG_TARGET_MAC = "TARGET_MAC";

    // config timeout, 30 seconds
    public static final int SMARTLINK_TIME_OUT = 30 * 1000;

    // animation period, 50 seconds
    public static final int SMARTLINK_MAX_TIME_OUT = 50 * 1000;

    // timer interval
    public static final int PROGRESS_TIMER_INTERVAL = 100;

    // check interval
    public static final int CHECK_DELAY = 2000;
    /**
     * CHECK_DELAY comes before the first query and CHECK_INTERVAL comes after each failed reply.
     * With MAX_TRY_CHECK at 8, eight requests go out, and failure is reported after nine 2-second
     * waits (18 s) plus the time the replies take.
     */
    public static final int CHECK_INTERVAL = 2000;
    public static final int MAX_TRY_CHECK = 8;

    // params from outside
    private String mWiFiSSID;
    private String mWiFiPasswd;
    private String mTargetMac;

    // listener
    private Listener mListener;

    @Bind(R.id.btn_smartlink_cancel)
    Button btnSmartlinkCancel;
    @Bind(R.id.root_smartlink_progress)
    RelativeLayout rootSmartlinkProgress;
    @Bind(R.id.progress_circle)
    DonutProgress progressCircle;

    // timer
    private ProgressTimer mTimer;

    public static SmartlinkProgressFragment newInstance(String wifiSSID, String wifiPasswd, String targetMac) {
        SmartlinkProgressFragment fragment = new SmartlinkProgressFragment();
        Bundle args = new Bundle();
        args.putString(ARG_WIFI_SSID, wifiSSID);
        args.putString(ARG_WIFI_PASSWD, wifiPasswd);
        args.putString(ARG_TARGET_MAC, targetMac); // 设备mac
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three values stay null. doSmartlink turns a null password into an
        // empty string, and a null target MAC disables the match check.
        if (getArguments() != null) {
            mWiFiSSID = getArguments().getString(ARG_WIFI_SSID);
            mWiFiPasswd = getArguments().getString(ARG_WIFI_PASSWD);
            mTargetMac = getArguments().getString(ARG_TARGET_MAC);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_dev_smartlink_progress, container, false);
        ButterKnife.bind(this, view);
        // The timer starts each time the view is created, so the progress restarts from 0 on a
        // rebuilt view.
        showHintTwink();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host Activity that does not implement Listener makes attachment fail with a
            // ClassCastException.
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener here makes every later handleSmartlink* report a no-op.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mTimer != null) {
            // Cancelling before unbinding means onFinish cannot fire after the view is gone and
            // stop the helpers or report a timeout.
            mTimer.cancel();
            mTimer = null;
        }

        ButterKnife.unbind(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Provisioning starts on every onStart, so returning from the background starts all
        // helpers again.
        doSmartlink();
    }

    /**
     * 显示提示闪动
     */
    private void showHintTwink() {
        mTimer = new ProgressTimer(SMARTLINK_MAX_TIME_OUT, PROGRESS_TIMER_INTERVAL);
        mTimer.start();
    }

    @OnClick(R.id.btn_smartlink_cancel)
    public void onCancelClick() {
        // The helpers are stopped and the timer cancelled before the cancel is reported, so a
        // timeout can no longer arrive after it.
        doCancelSmartlink();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        handleSmartlinkCancel();
    }

    /**
     * 开始配网
     */
    private void doSmartlink() {
        // A null or empty password is sent to the helpers as an empty string.
        if (TextUtils.isEmpty(mWiFiPasswd)) {
            mWiFiPasswd = "";
        }
        ISmartLinkHelper[] helpers = ((MainApplication) getActivity().getApplication()).getSmartlinkInstance();
        // With no helpers nothing is sent, and only the timer runs on until its timeout is
        // reported.
        if (helpers == null) {
            return;
        }
        for (ISmartLinkHelper helper : helpers) {
            helper.startSmartLink(getActivity(), mWiFiSSID, mWiFiPasswd, new ISmartLinkHelper.SmartlinkListener() {
                @Override
                public void onFindNewModule(String moduleMac, DevJo jo) {
                    // Helper callbacks can arrive after the fragment has detached. In that case
                    // they are ignored.
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), "正在努力中，请稍后...",
                            Toast.LENGTH_SHORT).show();
                    // Only checked when a target MAC was supplied. For example, target AA and
                    // module BB give DEV_NOT_MATCH.
                    if (!TextUtils.isEmpty(mTargetMac) && !mTargetMac.equals(moduleMac)) {
                        // 配网的设备不匹配
                        handleSmartlinkFailure(Error.DEV_NOT_MATCH);
                        return;
                    }
                    if (jo != null) {
                        DevVo devVo = new DevVo(jo);
                        // When the helper returns device info, its online flag alone decides the
                        // result, with no server poll.
                        if (devVo.isOnline) {
                            handleSmartlinkSuccess(jo);
                        } else {
                            handleSmartlinkFailure(Error.DEV_NOT_ONLINE);
                        }
                    } else {
                        // Without device info, only the MAC is known. Polling with
                        // isSmartlinkSuccess true means that running out of attempts reports
                        // DEV_NOT_FOUND.
                        DevJo devJo = new DevJo();
                        devJo.device_mac = moduleMac;
                        // The Handler is tied to the main looper, so the first check runs on the
                        // UI thread after CHECK_DELAY.
                        Handler handler = new Handler(getActivity().getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handleOnlineCheck(devJo, 0, true);
                            }
                        }, CHECK_DELAY);  // 第一次查询增加延迟
                    }
                }

                @Override
                public void onConnectTimeOut() {
                    if (getActivity() == null) {
                        return;
                    }
                    if (isVisible()) {
                        Toast.makeText(getActivity(), "正在努力中，请稍后...",
                                Toast.LENGTH_SHORT).show();
                    }
                    // After a connect timeout the poll uses the target MAC with isSmartlinkSuccess
                    // false, so running out of attempts reports SMARTLINK_TIMEOUT.
                    DevJo devJo = new DevJo();
                    devJo.device_mac = mTargetMac;

                    Handler handler = new Handler(getActivity().getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleOnlineCheck(devJo, 0, false);
                        }
                    }, CHECK_DELAY);  // 第一次查询增加延迟
                }
            });
        }
    }

    /**
     * 停止配网
     */
    private void doCancelSmartlink() {
        ISmartLinkHelper[] helpers = ((MainApplication) getActivity().getApplication()).getSmartlinkInstance();
        if (helpers == null) {
            return;
        }
        for (ISmartLinkHelper helper : helpers) {
            helper.cancelSmartlink();
        }
    }

    /**
     * 去服务器查询设备状态
     *
     * @param jo                 要查询的设备
     * @param times              已查询次数
     * @param isSmartlinkSuccess 设备回应了配网的成功消息
     */
    private void handleOnlineCheck(final DevJo jo, int times, final boolean isSmartlinkSuccess) {
        // Once the attempts are used up, the timer is stopped so that it cannot also report a
        // timeout, and the boolean overload picks the error.
        if (times >= MAX_TRY_CHECK) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            handleSmartlinkFailure(isSmartlinkSuccess);
            return;
        }

        // times counts the requests already made. timesFinal is passed to the retry, so the first
        // request is numbered 1 and the eighth retry ends the loop.
        final int timesFinal = times + 1;
        Log.e(DEBUG_TAG, "根据mac获取设备信息的重试次数：" + timesFinal);
        HttpAgent.getDevInfo(getActivity(), jo, 0, new HttpResp.HttpRespListener() {
            @Override
            public void onGotResp(HttpResp resp) {
                if (resp.success) {
                    Log.e(DEBUG_TAG, "查找到MAC的设备:" + jo.device_mac);
                    DevJo devJo = (DevJo) resp.extras.get(HttpAgent.EXTRA_RESP_DEV_JO);
                    DevVo devVo = new DevVo(devJo);
                    // A device the server finds but marks offline counts as a miss and is retried
                    // like a failed reply.
                    if (devVo.isOnline) {
                        handleSmartlinkSuccess(devJo);
                        return;
                    }
                }

                Log.e(DEBUG_TAG, "查找不到MAC:" + jo.device_mac);
                // 尝试重新获取
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleOnlineCheck(jo, timesFinal, isSmartlinkSuccess);
                    }
                }, CHECK_INTERVAL);
            }
        });
    }

    /**
     * 成功获取设备信息
     *
     * @param devJo 设备信息
     */
    private void handleSmartlinkSuccess(DevJo devJo) {
        // Success is dropped when the fragment is hidden or detached, and the same guard applies
        // to the cancel and failure reports.
        if (isVisible() && mListener != null) {
            mListener.onSmartlinkSuccess(devJo);
        }
    }

    /**
     * 配网取消
     */
    private void handleSmartlinkCancel() {
        if (isVisible() && mListener != null) {
            mListener.onSmartlinkCancel();
        }
    }

    /**
     * 配网失败
     *
     * @param result error result param
     */
    private void handleSmartlinkFailure(Error result) {
        if (isVisible() && mListener != null) {
            mListener.onSmartlinkFailure(result);
        }
    }

    /**
     * 配网失败
     *
     * @param isSmartlinkSuccess 设备回应了配网的成功消息
     */
    private void handleSmartlinkFailure(boolean isSmartlinkSuccess) {
        // The error depends on which path started the poll: a module that answered but never came
        // online gives DEV_NOT_FOUND, while a connect timeout gives SMARTLINK_TIMEOUT.
        if (isVisible() && mListener != null) {
            Error errorCode;
            if (isSmartlinkSuccess) {
                errorCode = Error.DEV_NOT_FOUND;
            } else {
                errorCode = Error.SMARTLINK_TIMEOUT;
            }
            mListener.onSmartlinkFailure(errorCode);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface Listener {
        /**
         * Receives either the DevJo returned by a helper or the one fetched from the server, and
         * in both cases the device is online.
         */
        void onSmartlinkSuccess(DevJo jo);

        void onSmartlinkCancel();

        void onSmartlinkFailure(Error result);
    }

    /**
     * 显示提示进度定时器
     */
    private class ProgressTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public ProgressTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The fraction of the 50 s that has passed, rounded up to a percent. With 37500 ms
            // left, (50000 − 37500) / 50000 × 100 = 25.
            int progress = (int) Math.ceil((SMARTLINK_MAX_TIME_OUT - millisUntilFinished) / (float) SMARTLINK_MAX_TIME_OUT * 100);
            if (progressCircle != null) {
                progressCircle.setProgress(progress);
            }
        }

        @Override
        public void onFinish() {
            // The progress is forced to 100 because the last tick can land below it. The timer
            // then stops the helpers and reports SMARTLINK_TIMEOUT, even if polling is still
            // running.
            if (progressCircle != null) {
                progressCircle.setProgress(100);
            }
            // 停止配网
            doCancelSmartlink();
            // 配网失败
            handleSmartlinkFailure(Error.SMARTLINK_TIMEOUT);
        }
    }

    /**
     * Each failure kind carries the message that getMsg returns for display.
     */
    public enum Error {
        SMARTLINK_TIMEOUT("配网超时，请重试"),
        DEV_NOT_FOUND("设备未找到，请重试"),
        DEV_NOT_ONLINE("设备未成功上线，请重试"),
        DEV_NOT_MATCH("配网设备不匹配，请重试");

        private String msg;

        Error(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }

}
