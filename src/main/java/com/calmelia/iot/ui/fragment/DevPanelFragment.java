/*
 * Shows one heating device's status panel: a donut gauge and number for the target temperature,
 * water pressure, the season mode, the device name, and an error label for unbound, offline,
 * power-off and alarm states. Base-class status hooks route online and offline changes into
 * updateDevStatus, which picks the alarm, power-off or normal display from the device data. Gauge
 * changes are animated by a single shared Timer whose ticks are posted back to the UI thread
 * through runOnUiThread, and each new animation cancels the previous one. Tapping the season label
 * checks availability and then sends a command through SkySDK to switch to the opposite season.
 */
package com.calmelia.iot.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.calmelia.iot.R;
import com.calmelia.iot.model.DevVo;
import com.calmelia.iot.model.McuDataKefeng;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.entity.CmdInfo;
import com.calmelia.iotsdk.util.DialogUtils;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.text.DecimalFormat;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class DevPanelFragment extends BaseMainStatusFragment<McuDataKefeng> {
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * runOnUiThread posts timer ticks here.
     */
    final Handler mHandler = new Handler();
    @Bind(R.id.tv_temperature)
    TextView tvTemperature;
    @Bind(R.id.progress_temp)
    DonutProgress progressTemp;
    @Bind(R.id.tv_hot_water_temp)
    TextView tvHotWaterTemp;
    @Bind(R.id.tv_water_press)
    TextView tvWaterPress;
    @Bind(R.id.rl_temp_circle)
    PercentRelativeLayout rlTempCircle;
    @Bind(R.id.tv_error)
    TextView tvError;
    @Bind(R.id.ll_water_pressure)
    LinearLayout llWaterPressure;
    @Bind(R.id.tv_season_mode)
    TextView tvSeasonMode;
    @Bind(R.id.tv_dev_name)
    TextView tvDevName;

    private boolean isAlarm;
    private boolean isPowerOn;
    private int mTempMax;
    private int mTempMin;
    /**
     * Holds the only running gauge animation, and both init methods cancel it before replacing it.
     */
    private Timer timer;
    private Thread mUiThread;

    /**
     * The DevVo goes into the arguments Bundle as a Serializable, so it is kept when Android
     * recreates the fragment.
     */
    public static DevPanelFragment newInstance(DevVo<McuDataKefeng> devVo) {
        DevPanelFragment fg = new DevPanelFragment();

        Bundle b = new Bundle();
        b.putSerializable(ARG_PARAM_DEV, devVo);
        fg.setArguments(b);
        return fg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.panel_fragment_layout;
    }

    @Override
    public void onStart() {
        super.onStart();

        // With no heater mode the range falls back to 30..100. Example: target 60 with mode
        // minimum 35 starts the gauge at 35, then steps up by 1 every 50 ms from 500 ms onward
        // until it reaches 60.
        if(mDevVo != null && mDevVo.data != null) {
            final int tempTarget = mDevVo.data.getTemperature();
            mTempMin = 30;
            mTempMax = 100;
            if(mDevVo.data.getWaterHeaterMode() != null) {
                mTempMin = mDevVo.data.getWaterHeaterMode().getMinTemperature();
                mTempMax = mDevVo.data.getWaterHeaterMode().getMaxTemperature(mDevVo.data.getHeaterMode());
            }
            initProgressHeating(tempTarget, mTempMin, mTempMax);
        }
    }

    @OnClick(R.id.tv_season_mode)
    public void onSeasonModeClick() {
        // When the device is unavailable, checkDevAvailable has already shown a toast or dialog,
        // so a refused tap needs no further feedback.
        if (checkDevAvailable()) {
            McuDataKefeng cmd = mDevVo.data;
            if (cmd != null) {
                // Any mode other than SUMMER, null included, switches to SUMMER; a null mode is
                // taken as winter, as the status view shows it.
                switch (cmd.getSeasonMode() != null ? cmd.getSeasonMode() : McuDataKefeng.SeasonMode.WINTER) {
                    case SUMMER:
                        // The command is built in a fresh object that carries only seasonMode, and
                        // the cached mDevVo.data is left unchanged. The label therefore changes
                        // only when updateDevStatus runs again.
                        cmd = new McuDataKefeng();
                        cmd.seasonMode = McuDataKefeng.SeasonMode.WINTER;
                        sendCommand(mDevId, mDevMac, cmd);
                        break;
                    default:
                        cmd = new McuDataKefeng();
                        cmd.seasonMode = McuDataKefeng.SeasonMode.SUMMER;
                        sendCommand(mDevId, mDevMac, cmd);
                        break;
                }
            }
        }
    }

    /**
     * A null mDevVo passes both checks and returns true. The offline check comes first, and a lock
     * blocks only users who are not the master.
     */
    protected boolean checkDevAvailable() {
        if (mDevVo != null && !mDevVo.isOnline) {
            Toast.makeText(getActivity(), "设备离线，请检查网络", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mDevVo != null && !mDevVo.isMaster && mDevVo.isLock) {
            DialogUtils.showDialog(getActivity(), "设备已锁定", "设备已被主人锁定，您无法控制该设备", false);
            return false;
        }
        return true;
    }

    @Override
    protected void handleDevAdd() {
        handleErrorView();
        tvError.setVisibility(View.VISIBLE);
        tvError.setText("未绑定");
        tvDevName.setText(R.string.default_dev_name);
        int gray = getResources().getColor(R.color.progress_temp_start);
        int red = Color.RED;
        int yellow = Color.YELLOW;
        int mid1 = getResources().getColor(R.color.progress_temp_mid1);
        // The colours and positions are parallel arrays: red at 0, yellow at 0.75, mid1 at 0.9 and
        // gray at 1 along the ring.
        progressTemp.setGradientColors(new int[]{red, yellow, mid1, gray});
        progressTemp.setGradientColorsPos(new float[]{0f, 0.75f, 0.9f, 1f});
        progressTemp.setMax(100);
        progressTemp.setMin(0);
        // The unbound placeholder shows the full 0..100 ring at 100, with no animation.
        progressTemp.setProgress(100);
    }

    @Override
    protected void handleDevOnline() {
        tvHotWaterTemp.setVisibility(View.VISIBLE);
        tvTemperature.setVisibility(View.VISIBLE);
        llWaterPressure.setVisibility(View.VISIBLE);
        tvSeasonMode.setVisibility(View.VISIBLE);
        tvError.setVisibility(View.GONE);

        // All readings are made visible first, and updateDevStatus may hide them again for an
        // alarm or power-off state.
        updateDevStatus(mDevVo);
    }

    @Override
    protected void handleDevOffline() {
        // The status update runs before the error view, so for an alarming device the "故障中" text
        // from handleAlarm is overwritten by the offline label set last.
        updateDevStatus(mDevVo);
        handleErrorView();
        tvSeasonMode.setVisibility(View.VISIBLE);
        tvError.setText("已离线");
    }

    /**
     * Readings are hidden, but the season label stays visible so the season can still be switched
     * while powered off.
     */
    protected void handlePowerOff() {
        handleErrorView();
        tvSeasonMode.setVisibility(View.VISIBLE);
        tvError.setText("已关机");
    }

    private void handleAlarm() {
        handleErrorView();
        if(mDevVo != null) {
            if (!TextUtils.isEmpty(mDevVo.name)) {
                tvDevName.setText(mDevVo.name);
            } else {
                tvDevName.setText(R.string.default_dev_name);
            }
        }
        tvError.setText("故障中");
    }

    /**
     * The season label is hidden too, and callers that want it shown set it visible again
     * afterwards.
     */
    private void handleErrorView() {
        tvHotWaterTemp.setVisibility(View.GONE);
        tvTemperature.setVisibility(View.GONE);
        llWaterPressure.setVisibility(View.GONE);
        tvSeasonMode.setVisibility(View.GONE);
        tvError.setVisibility(View.VISIBLE);
    }

    @Override
    protected void updateWeatherView() {

    }

    private void updateDevStatus(DevVo<McuDataKefeng> devVo) {
        // Without a view, the bound fields may already be null, either before layout inflation or
        // after unbind.
        if(devVo == null || devVo.data == null || getView() == null) {
            return;
        }
        final McuDataKefeng dataKefeng = devVo.data;

        if (!TextUtils.isEmpty(devVo.name)) {
            tvDevName.setText(devVo.name);
        } else {
            tvDevName.setText(R.string.default_dev_name);
        }

        isPowerOn = dataKefeng.isPower();
        // A missing alarm value counts the same as NORMAL.
        if(dataKefeng.errorAlarm == null || dataKefeng.errorAlarm == McuDataKefeng.ErrorAlarm.NORMAL) {
            isAlarm = false;
        } else {
            isAlarm = true;
        }

        if(isAlarm) {
            handleAlarm();
        } else {
            final int targetTemp = dataKefeng.getTemperature();  //当前目标温度

            // The old maximum is fixed at 100, so the gauge is re-animated from 0 when the minimum
            // changes or when mTempMax is not 100. That happens, for example, when onStart set a
            // mode maximum of 80 and this status carries no heater mode to reset it.
            int tempMinOld = mTempMin;
            int tempMaxOld = 100;

            if(dataKefeng.getWaterHeaterMode() != null) {
                mTempMin = dataKefeng.getWaterHeaterMode().getMinTemperature();
                mTempMax = 100;
            }

            if(tempMinOld != mTempMin || tempMaxOld != mTempMax) {
                initProgressHeating(targetTemp, 0, mTempMax);
            } else {
                // Without a range change the progress is set directly and clamped to 0..100, so -5
                // shows as 0 and 120 shows as 100.
                progressTemp.setMax(100);
                progressTemp.setMin(0);
                if (targetTemp<0) {
                    progressTemp.setProgress(0);
                } else if (targetTemp > 100) {
                    progressTemp.setProgress(100);
                } else {
                    progressTemp.setProgress(targetTemp);
                }
            }

            McuDataKefeng.SeasonMode seasonMode = dataKefeng.getSeasonMode();
            if (seasonMode != null) {
                switch (seasonMode) {
                    case WINTER:
                        tvSeasonMode.setText("冬季");
                        break;
                    case SUMMER:
                        tvSeasonMode.setText("夏季");
                        break;
                }
            } else {
                // A null season displays as winter, matching onSeasonModeClick, which treats null
                // as winter and switches to summer.
                tvSeasonMode.setText("冬季");
            }

            if (isPowerOn) {
                // Without a heater mode the temperature caption keeps whatever text it last had.
                if (dataKefeng.getWaterHeaterMode() != null) {
                    if(dataKefeng.getWaterHeaterMode().isHeaterMode()){
                        tvTemperature.setText("采暖温度");
                    } else {
                        tvTemperature.setText("热水温度");
                    }
                }
                tvHotWaterTemp.setText(String.valueOf(targetTemp));
                if (dataKefeng.getWaterPressure() > 0) {
                    // The "0.0" pattern keeps the leading zero, so 0.8 becomes "0.8bar", and 1.25
                    // becomes "1.2bar" (HALF_EVEN rounding).
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    tvWaterPress.setText(String.format("%sbar", decimalFormat.format(dataKefeng.getWaterPressure())));
                    llWaterPressure.setVisibility(View.VISIBLE);
                } else {
                    llWaterPressure.setVisibility(View.GONE);
                }
            } else {
                handlePowerOff();
            }
        }

    }

    /**
     * The gauge restarts at tempMin, then climbs by 1 every 50 ms after a 500 ms delay, stopping
     * once the next value would pass targetTemp or tempMax. Example: min 0, max 100, target 45
     * moves through 45 steps, and the 46th tick cancels the timer and shows 45. A target of 120
     * stops the ring at 100 while the text shows 120.
     */
    public void initProgressHeating(final int targetTemp, final int tempMin, final int tempMax) {
        int gray = getResources().getColor(R.color.progress_temp_start);
        int red = Color.RED;
        int yellow = Color.YELLOW;
        int mid1 = getResources().getColor(R.color.progress_temp_mid1);
        progressTemp.setGradientColors(new int[]{red, yellow, mid1, gray});
        progressTemp.setGradientColorsPos(new float[]{0f, 0.75f, 0.9f, 1f});
        progressTemp.setMax(tempMax);
        progressTemp.setMin(tempMin);
        progressTemp.setProgress(tempMin);
        tvHotWaterTemp.setText(String.valueOf(tempMin));
        // Cancelling first keeps two animations from stepping the same gauge at once.
        if (timer!=null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own background thread, so the view changes
                // are handed to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view may be unbound by the time the posted runnable runs; the timer
                        // is then cancelled, as on completion or on a restart.
                        if (progressTemp != null) {
                            int tempCur = progressTemp.getProgress() + 1;
                            if (tempCur > targetTemp || tempCur > tempMax) {
                                timer.cancel();
                                tvHotWaterTemp.setText(String.valueOf(targetTemp));
                            } else {
                                progressTemp.setProgress(tempCur);
                                tvHotWaterTemp.setText(String.valueOf(tempCur));
                            }
                        } else {
                            timer.cancel();
                        }
                    }
                });
            }
        }, 500, 50);
    }

    /**
     * The ring uses a plain red-to-yellow stroke instead of the gradient array and fills 0..100,
     * one step every 20 ms.
     */
    public void initProgressHotWater(final int targetProgress) {
        progressTemp.setGradientColors(null);
        progressTemp.setGradientColorsPos(null);
        progressTemp.setFinishedStrokeColorStart(Color.RED);
        progressTemp.setFinishedStrokeColorEnd(Color.YELLOW);
        progressTemp.setMax(100);
        progressTemp.setMin(0);
        progressTemp.setProgress(0);
        tvHotWaterTemp.setText(String.valueOf(40));
        tvTemperature.setText("热水温度");
        if (timer!=null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressTemp!=null) {
                            int curProgress = progressTemp.getProgress()+1;
                            if (curProgress>targetProgress) {
                                timer.cancel();
                            } else {
                                progressTemp.setProgress(curProgress);
                                // The text starts at 40 and rises by 1 every 20 steps: 41 at 20,
                                // 42 at 40, and 45 at 100.
                                if(curProgress%20 == 0) {
                                    tvHotWaterTemp.setText(String.valueOf(40+curProgress/20));
                                }
                            }
                        } else {
                            timer.cancel();
                        }
                    }
                });
            };
        }, 500, 20);
    }

    /**
     * The command is sent asynchronously through SkySDK with no result checked here.
     */
    private void sendCommand(String id, String mac, McuDataKefeng data) {
        CmdInfo cmdInfo = new CmdInfo();
        cmdInfo.setDevId(id);
        cmdInfo.setDevMac(mac);
        cmdInfo.setData(data);
        // nextInt(65535) yields a sequence number from 0 to 65534, drawn from a new Random on
        // every call.
        cmdInfo.setSn(new Random().nextInt(65535));
        SkySDK.sendCmdToDevice(cmdInfo);
    }

    /**
     * The action runs inline only when called on mUiThread, and otherwise it is queued on
     * mHandler's Looper to run later.
     */
    public final void runOnUiThread(Runnable action) {
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(action);
        } else {
            action.run();
        }
    }

    @Override
    public DevVo<McuDataKefeng> getDevInfo() {
        return mDevVo;
    }
}
