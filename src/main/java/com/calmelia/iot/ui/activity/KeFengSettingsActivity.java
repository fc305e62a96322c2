/*
 * A settings screen that sends reset and clock-correct commands to the user's bound devices and
 * shows a running clock for the device's reported time. onResume registers the SDK callback and
 * loads the device list, first from cache and then from the server. Each load rebuilds mDeviceList
 * and redraws the clock. A click picks a device, either directly or through a chooser dialog,
 * sends a command, shows progress and records the pending command in mFlag. The SDK callback
 * clears mFlag on a send failure, or reports success when the next status push arrives for a
 * listed device. mDeviceList, mFlag and mTimer are shared by all of these paths.
 */
package com.calmelia.iot.ui.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iot.model.DevVo;
import com.calmelia.iot.model.McuDataKefeng;
import com.calmelia.iot.model.mcu.CustomClockCorrect;
import com.calmelia.iot.ui.widget.CustomToolbar;
import com.calmelia.iot.util.PublicUtil;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.cache.CacheHelper;
import com.calmelia.iotsdk.entity.CmdInfo;
import com.calmelia.iotsdk.entity.DevInfo;
import com.calmelia.iotsdk.entity.ErrorInfo;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.util.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KeFengSettingsActivity extends BaseActivity {
    /**
     * These values mark which command, if any, is waiting for a status push to confirm it.
     */
    private static final int FLAG_DEFAULT = 0;
    private static final int FLAG_RESETTING = 1;
    private static final int FLAG_CLOCK_CORRECT = 2;

    @Bind(R.id.toolbar)
    CustomToolbar toolbar;
    @Bind(R.id.rl_reset)
    RelativeLayout rlReset;
    @Bind(R.id.tv_loc_correct_hint)
    TextView tvLocCorrectHint;
    @Bind(R.id.tv_loc_correct)
    TextView tvLocCorrect;
    @Bind(R.id.rl_loc_correct)
    RelativeLayout rlLocCorrect;
    @Bind(R.id.tv_time_correct_hint)
    TextView tvTimeCorrectHint;
    @Bind(R.id.tv_time_correct)
    TextView tvTimeCorrect;
    @Bind(R.id.rl_time_correct)
    RelativeLayout rlTimeCorrect;

    /**
     * Null until the first load; after that the same list is cleared and refilled, holding only
     * entries with a non-empty MAC.
     */
    private List<DevVo<McuDataKefeng>> mDeviceList;

    private int mFlag;

    /**
     * Ticks the displayed clock once a second. At most one is kept; each redraw cancels the
     * previous one.
     */
    private Timer mTimer;

    /**
     * Kept as a field so the same instance that onResume adds is the one onPause removes.
     */
    private SkySDK.Callback mCallback = new SDKCallback();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting_kefeng;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK is resumed and the callback added before data loads, so status pushes that
        // follow the load are received.
        SkySDK.resumeSDK(getApplicationContext());
        SkySDK.addCallback(mCallback);
        updateData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the clock here keeps it from posting updates while the screen is hidden.
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        SkySDK.removeCallback(mCallback);
        SkySDK.pauseSDK();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A bind-list reply after onPause may have started the clock again.
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void updateData() {
        // The cached list lets the screen show devices before the server replies.
        DevJo[] devJos = (DevJo[]) CacheHelper.getInstance().get("KEY_DEV_BIND_JO_ARR");
        if(devJos != null) {
            handlerNewDevices(Arrays.asList(devJos));
        }
        // A server time of 0 means no elapsed time is added, so the clock shows the device's
        // stored value.
        updateView(0);
        HttpAgent.getDevBindList(this, 0, new HttpResp.HttpRespListener() {
            @Override
            public void onGotResp(HttpResp resp) {
                // On success, the server list replaces the cached one, and the reply's server time
                // is used to advance the clock. The dialog is dismissed either way.
                if(resp.success) {
                    dismissDialog();
                    DevJo[] devJos = (DevJo[]) resp.extras.get(HttpAgent.EXTRA_RESP_DEV_JO);
                    handlerNewDevices(Arrays.asList(devJos));
                    updateView(resp.respServTime);
                } else {
                    dismissDialog();
                }
            }
        });
    }

    private void updateView(final long servTime) {
        // The clock is shown only when exactly one device is bound and it has clock data;
        // otherwise the text is a placeholder and ticking stops.
        if(mDeviceList == null || mDeviceList.size() != 1 || mDeviceList.get(0) == null
                || mDeviceList.get(0).data == null || mDeviceList.get(0).data.getClockCorrect() == null) {
            tvTimeCorrect.setText("--:--");
            if(mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        } else {
            final CustomClockCorrect clockModel = mDeviceList.get(0).data.getClockCorrect();
            long updateTime = mDeviceList.get(0).data.getUpdateTime();
            // This adds the time elapsed since the device's last update, converted from
            // milliseconds to whole seconds. For example, a server time of 1,000,065,000 and an
            // update time of 1,000,000,000 give 65 seconds.
            int clockAddTime = (int) ((servTime - updateTime) / 1000);
            // With no server time, as on the cache path, the difference would be meaningless, so
            // nothing is added.
            if(servTime <= 0) {
                clockAddTime = 0;
            }
            updateTimerView(clockAddTime, clockModel);
        }
    }

    private void updateTimerView(long clockAddTime, final CustomClockCorrect clockModel) {
        // A one-element array lets the anonymous Runnable increment the count, which a captured
        // local cannot do.
        final long[] totalSecond = new long[1];
        totalSecond[0] = clockModel.getTotalSecond() + clockAddTime;
        // The format is hours, then minutes and seconds padded to two digits; 3725 seconds shows
        // as 1:02:05.
        tvTimeCorrect.setText(String.format("%d:%02d:%02d",
                totalSecond[0] / 3600, (totalSecond[0] / 60) % 60, totalSecond[0] % 60));
        if(mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // The task runs on the Timer's own thread, first after one second and then every second.
        // Each tick posts to the view so the increment and setText happen on the UI thread.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                tvTimeCorrect.post(new Runnable() {
                    @Override
                    public void run() {
                        totalSecond[0] += 1;
                        tvTimeCorrect.setText(String.format("%d:%02d:%02d",
                                totalSecond[0] / 3600, (totalSecond[0] / 60) % 60, totalSecond[0] % 60));
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Entries that are null or lack a MAC are skipped, so list positions can differ from positions
     * in the input.
     */
    protected void handlerNewDevices(List<DevJo> newDevJos) {
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<>();
        } else {
            mDeviceList.clear();
        }
        for (int i = 0; i < newDevJos.size(); i++) {
            DevJo newDevJo = newDevJos.get(i);
            if (newDevJo == null || TextUtils.isEmpty(newDevJo.device_mac)) {
                continue;
            }
            DevVo<McuDataKefeng> newDevVo = new DevVo<>(newDevJo);
            mDeviceList.add(newDevVo);
        }
    }

    /**
     * With no devices a toast is shown; with one the command goes straight to it; with several a
     * dialog of names lets the user choose.
     */
    @OnClick(R.id.rl_reset)
    protected void onResetClick() {
        if (mDeviceList == null || mDeviceList.size() == 0) {
            Toast.makeText(this, "您当前无绑定设备", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mDeviceList.size() == 1 && mDeviceList.get(0) != null) {
            doReset(mDeviceList.get(0));
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("请选择要重置的设备")
                .setItems(getDevNames(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The bound check guards against the list shrinking, through a reload,
                        // while the dialog is open.
                        if (which < mDeviceList.size()) {
                            doReset(mDeviceList.get(which));
                        }
                    }
                })
                .show();
    }

    /**
     * This follows the same three cases as onResetClick, but sends a clock correction.
     */
    @OnClick(R.id.rl_time_correct)
    protected void onTimeCorrectClick() {
        if (mDeviceList == null || mDeviceList.size() == 0) {
            Toast.makeText(this, "您当前无绑定设备", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mDeviceList.size() == 1 && mDeviceList.get(0) != null) {
            doClockCorrect(mDeviceList.get(0));
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("请选择要校准时间的设备")
                .setItems(getDevNames(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < mDeviceList.size()) {
                            doClockCorrect(mDeviceList.get(which));
                        }
                    }
                })
                .show();
    }

    /**
     * The flag is set after sending so the next matching status push is reported as a completed
     * reset.
     */
    private void doReset(DevVo<McuDataKefeng> devVo) {
        McuDataKefeng cmd = new McuDataKefeng();
        cmd.reset = true;
        PublicUtil.doSendCommand(this, devVo, cmd);
        showProgress("设备重置中");
        mFlag = FLAG_RESETTING;
    }

    private void doClockCorrect(DevVo<McuDataKefeng> devVo) {
        McuDataKefeng cmd = new McuDataKefeng();
        // The correction carries the phone's current time.
        CustomClockCorrect clockCorrect = new CustomClockCorrect(new Date(System.currentTimeMillis()));
        cmd.clockCorrect = clockCorrect;
        PublicUtil.doSendCommand(this, devVo, cmd);
        showProgress("设备时间校准中");
        mFlag = FLAG_CLOCK_CORRECT;
    }

    /**
     * The array has one slot per device, in list order, so a dialog index maps directly to a list
     * position. Devices without a name leave their slot empty.
     */
    private String[] getDevNames() {
        String[] names = new String[mDeviceList.size()];
        Arrays.fill(names, "");
        for (int i = 0; i < mDeviceList.size(); i++) {
            if (mDeviceList.get(i) != null && !TextUtils.isEmpty(mDeviceList.get(i).name)) {
                names[i] = mDeviceList.get(i).name;
            }
        }
        return names;
    }

    /**
     * Returns the first position whose MAC equals the given one, or -1 for an empty MAC, no list
     * or no match.
     */
    protected int findIndexByMac(String mac) {
        if (!TextUtils.isEmpty(mac) && mDeviceList != null) {
            for (int i = 0; i < mDeviceList.size(); i++) {
                if (mDeviceList.get(i).mac != null && mDeviceList.get(i).mac.equals(mac)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public DevVo<McuDataKefeng> findDeviceByMac(String mac) {
        int index = findIndexByMac(mac);
        // Turns the -1 from findIndexByMac into null, so callers get either a listed device or
        // null.
        return index < 0 || mDeviceList == null || mDeviceList.size() <= index ? null : mDeviceList.get(index);
    }

    private class SDKCallback extends SkySDK.Callback {

        /**
         * Only failures are handled; on success the pending flag stays set until a status push
         * confirms the command.
         */
        @Override
        public void onSendDevCmdResult(CmdInfo cmd, boolean success, ErrorInfo error) {
            if (!success) {
                // The command is no longer pending, so the next status push confirms nothing.
                mFlag = FLAG_DEFAULT;
                dismissDialog();
                Toast.makeText(KeFengSettingsActivity.this, "指令发送失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRecvDevStatus(DevInfo devStatus) {
            if (devStatus == null) {
                return;
            }
            String mac = devStatus.getMac();
            int index = findIndexByMac(mac);
            // Pushes for MACs not in the list are ignored and leave a pending flag untouched.
            if (mDeviceList != null && index >= 0 && index < mDeviceList.size()) {
                mDeviceList.get(index).data = (McuDataKefeng) devStatus.getDevData();

                // A push from any listed device while a command is pending is taken as its
                // confirmation, and the flag is cleared before the dialog shows.
                if (mFlag == FLAG_CLOCK_CORRECT) {
                    mFlag = FLAG_DEFAULT;
                    // Redraws the clock from the newly stored data, adding no elapsed server time.
                    updateView(0);
                    DialogUtils.showDialog(KeFengSettingsActivity.this, "校准成功", true);
                } else if (mFlag == FLAG_RESETTING) {
                    mFlag = FLAG_DEFAULT;
                    DialogUtils.showDialog(KeFengSettingsActivity.this, "复位成功", true);
                }
            }
        }
    }
}
