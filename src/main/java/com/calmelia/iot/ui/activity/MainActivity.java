/*
 * Shows and controls one water heater at a time from the device list kept by BaseDeviceActivity,
 * using a ViewPager of device panels, a weather header, status icons, mode tiles, a temperature
 * range bar and a power button. A page change sets mCurDevIndex and calls updateCurDevView, which
 * redraws every control from the device's McuDataKefeng and its online and alarm state. A power or
 * temperature command starts a six-second timer that holds the optimistic display until a status
 * update reports the promised value; on timeout it reverts and shows a toast.
 */
package com.calmelia.iot.ui.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.appyvet.rangebar.PinView;
import com.appyvet.rangebar.RangeBar;
import com.calmelia.iot.R;
import com.calmelia.iot.model.DevVo;
import com.calmelia.iot.model.McuDataKefeng;
import com.calmelia.iot.model.WeatherPmVo;
import com.calmelia.iot.model.mcu.WaterHeaterMode;
import com.calmelia.iot.ui.fragment.BaseMainStatusFragment;
import com.calmelia.iot.ui.fragment.DevPanelFragment;
import com.calmelia.iot.ui.widget.CircleIndicator;
import com.calmelia.iot.ui.widget.CustomToolbar;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.app.fragment.NetErrDlgFragment;
import com.calmelia.iotsdk.app.fragment.SweetDlgFragment;
import com.calmelia.iotsdk.cache.CacheHelper;
import com.calmelia.iotsdk.entity.jo.WeatherPmJo;
import com.calmelia.iotsdk.entity.po.LocationPo;
import com.calmelia.iotsdk.entity.po.WeatherPmPo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.persist.PersistClient;
import com.calmelia.iotsdk.util.DialogUtils;
import com.zhy.android.percent.support.PercentLinearLayout;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.HashSet;
import java.util.Set;

public class MainActivity extends BaseDeviceActivity<McuDataKefeng> implements RangeBar.OnPinChangeListener, NetErrDlgFragment.NetworkCancelCallback {
    /**
     * The button's drawable id also serves as its role. mCurCtrlId stores the current one, and
     * onControlClick switches on it.
     */
    private static final int RES_ID_CTRL_ADD = R.drawable.btn_main_ctrl_add_selector;
    private static final int RES_ID_CTRL_POWER = R.drawable.btn_power_selector;
    private static final int RES_ID_CTRL_WIFI = R.drawable.btn_main_ctrl_wifi_selector;
    @Bind(R.id.root_main) PercentRelativeLayout rootMain;
    @Bind(R.id.toolbar) CustomToolbar toolbar;
    @Bind(R.id.tv_stat_city) TextView tvStatCity;
    @Bind(R.id.tv_stat_temp) TextView tvStatTemp;
    @Bind(R.id.tv_stat_wind) TextView tvStatWind;
    @Bind(R.id.iv_fire_level) ImageView ivFireLevel;
    @Bind(R.id.iv_err_lock) ImageView ivErrLock;
    @Bind(R.id.iv_antifreeze) ImageView ivAntifreeze;
    @Bind(R.id.iv_water_pump) ImageView ivWaterPump;
    @Bind(R.id.iv_temp_control) ImageView ivTempControl;
    @Bind(R.id.iv_fan) ImageView ivFan;
    @Bind(R.id.vp_panel) ViewPager vpPanel;
    @Bind(R.id.iv_mode_heating) ImageView ivModeHeating;
    @Bind(R.id.rl_mode_heating) RelativeLayout rlModeHeating;
    @Bind(R.id.tv_mode_hotwater) TextView tvModeHotwater;
    @Bind(R.id.iv_mode_hotwater) ImageView ivModeHotwater;
    @Bind(R.id.rl_mode_hotwater) RelativeLayout rlModeHotwater;
    @Bind(R.id.rl_mode_switch) PercentLinearLayout rlModeSwitch;
    @Bind(R.id.tv_mode_conf) TextView tvModeConf;
    @Bind(R.id.tv_mode_value) TextView tvModeValue;
    @Bind(R.id.rl_mode_conf) RelativeLayout rlModeConf;
    @Bind(R.id.rgbar_temp) RangeBar rgbarTemp;
    @Bind(R.id.tv_temp_value) TextView tvTempValue;
    @Bind(R.id.tv_temp_min) TextView tvTempMin;
    @Bind(R.id.tv_temp_max) TextView tvTempMax;
    @Bind(R.id.rl_temp_conf) RelativeLayout rlTempConf;
    @Bind(R.id.btn_control) ImageButton btnControl;
    @Bind(R.id.rl_main_loading) RelativeLayout rlMainLoading;
    @Bind(R.id.ci_pager_indicator) CircleIndicator ciPagerIndicator;
    @Bind(R.id.tv_mode_heating) TextView tvModeHeating;
    @Bind(R.id.tv_control_hint) TextView tvControlHint;
    @Bind(R.id.rl_frag_no_device) RelativeLayout mRlFragNoDevice;
    @Bind(R.id.ll_main_network) LinearLayout mLlMainNetwork;

    /**
     * mErrorFlag is set by _initErrorView and cleared by initOnlineView. When it is set and
     * mAlarmFlag is also set, checkDevAvailable refuses commands and shows mAlarmContent.
     */
    private boolean mErrorFlag;
    private boolean mAlarmFlag;
    private String mAlarmContent;

    /**
     * This is zero until the first view update, and onControlClick handles zero the same way as
     * the add role.
     */
    private int mCurCtrlId;
    /**
     * This is the range of the current mode, cached by _switchWaterHeatingMode. _setPinValue falls
     * back to curTempMin, and TempSettingTimer.onFinish checks the old value against curTempMax.
     */
    private int curTempMin;
    private int curTempMax;
    private AlphaAnimation mShiningAnimation;
    private TempSettingTimer mTempSettingTimer;
    private PowerTimer mPowerTimer;
    /**
     * This is the mode last reported by the selected device. While it is null, temperature sending
     * and range handling are skipped.
     */
    private WaterHeaterMode mCurMainMode;
    private DevStatusPagerAdapter mPanelAdapter;
    /**
     * Holds the MACs whose alarm dialog has already been shown, so repeated status updates
     * carrying the same alarm show it once. Any online or offline device reporting NORMAL clears
     * the whole set.
     */
    private Set<String> hasShownAlarmSet = new HashSet<>();

    @Override protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    /**
     * initData runs before any view is touched. Then the loading overlay is shown, and a
     * DevPanelFragment with no device is placed in the no-device container before the pager and
     * indicator are wired.
     */
    @Override protected void initView() {

        initData();

        rlMainLoading.setVisibility(View.VISIBLE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.rl_frag_no_device, DevPanelFragment.newInstance(null));
        ft.commit();

        mPanelAdapter = new DevStatusPagerAdapter(getSupportFragmentManager());
        vpPanel.setAdapter(mPanelAdapter);

        // A page change is the only place where mCurDevIndex follows the pager, and the weather
        // callbacks compare their index against it.
        vpPanel.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                mCurDevIndex = position;
                onPagerPanelSelected();
            }
        });

        ciPagerIndicator.setVisibility(View.VISIBLE);
        ciPagerIndicator.setViewPager(vpPanel);

        initListener();
    }

    /**
     * Both calls read getCurDevice, so mCurDevIndex must already hold the new position.
     */
    private void onPagerPanelSelected() {
        updateDeviceWeatherData(getCurDevice(), mCurDevIndex);
        updateCurDevView(getCurDevice());
    }

    /**
     * 离开界面，取消倒计时
     */
    @Override protected void onStop() {
        // The temperature timer is stopped with finish rather than cancel so the range bar is
        // re-enabled and the blinking ends. Neither timer's timeout toast or revert runs after
        // this.
        super.onStop();
        if (mTempSettingTimer != null) {
            mTempSettingTimer.finish();
            mTempSettingTimer = null;
        }
        if (mPowerTimer != null) {
            mPowerTimer.cancel();
            mPowerTimer = null;
        }
    }

    @Override protected void initData() {
        super.initData();
    }

    private void initListener() {
        rgbarTemp.setOnPinChangeListener(this);
    }

    /**
     * Records the MAC of the visible page. It records null when the list is missing or the pager
     * index is past its end, for example index 2 with two devices.
     */
    @Override protected void saveLastStat() {
        int curIndex = vpPanel.getCurrentItem();
        if (mDeviceList == null || curIndex >= mDeviceList.size()) {
            mLastSelMac = null;
            return;
        }

        mLastSelMac = mDeviceList.get(curIndex).mac;
    }

    @Override @OnClick(R.id.btn_toolbar_menu) protected void onMenuClick() {
        startActivity(new Intent(this, KeFengMoreActivity.class));
    }

    @Override @OnClick(R.id.btn_toolbar_add) protected void onAddClick() {
        super.onAddClick();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.rl_mode_heating) void onHeatingModeClick() {
        // Sends a command whose only field is the default heater mode. Nothing is sent when the
        // device is unavailable, has no data or mode, or is already in heater mode; the last case
        // shows a toast.
        if (!checkDevAvailable())
            return;

        DevVo<McuDataKefeng> curDev = getCurDevice();
        McuDataKefeng cmd = new McuDataKefeng();
        if (curDev == null || curDev.data == null)
            return;

        WaterHeaterMode waterHeaterMode = curDev.data.getWaterHeaterMode();
        if (waterHeaterMode == null || waterHeaterMode.mode == null)
            return;

        if (waterHeaterMode.isHeaterMode()) {
            Toast.makeText(this, "当前已经处于采暖模式", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only waterHeaterMode is set on the new McuDataKefeng, so the command carries the mode
        // change alone.
        cmd.waterHeaterMode = WaterHeaterMode.getDefaultHeaterMode();
        sendCommand(cmd);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.rl_mode_hotwater) void onHotwaterModeClick() {
        // Same checks and flow as onHeatingModeClick, but for hot-water mode.
        if (!checkDevAvailable())
            return;

        DevVo<McuDataKefeng> curDev = getCurDevice();
        McuDataKefeng cmd = new McuDataKefeng();
        if (curDev == null || curDev.data == null)
            return;

        WaterHeaterMode waterHeaterMode = curDev.data.getWaterHeaterMode();
        if (waterHeaterMode == null || waterHeaterMode.mode == null)
            return;

        if (waterHeaterMode.isWaterMode()) {
            Toast.makeText(this, "当前已经处于热水模式", Toast.LENGTH_SHORT).show();
            return;
        }

        cmd.waterHeaterMode = WaterHeaterMode.getDefaultWaterMode();
        sendCommand(cmd);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.rl_mode_conf) void onModeClick() {
        // Opens the mode list for the current device, passing the whole DevVo as an extra. It does
        // nothing when the device check fails.
        if (!checkDevAvailable())
            return;

        DevVo<McuDataKefeng> curDev = getCurDevice();
        if (curDev != null) {
            Intent i = new Intent(this, ModeListActivity.class);
            i.putExtra(ModeListActivity.EXTRA_DEV_VO, curDev);
            startActivity(i);
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.rl_temp_conf) void onTempClick() {
        // Temperature itself is sent when the range bar is released. This tap can show the alarm
        // dialog through checkDevAvailable, and it shows a toast when the mode does not allow
        // setting temperature.
        checkDevAvailable();

        checkTempConfig();
    }

    private void checkTempConfig() {
        // A null mode shows no toast.
        if (mCurMainMode != null && !mCurMainMode.canSetTemperature()) {
            Toast.makeText(this, "自定义模式请到模式设置中设置温度", Toast.LENGTH_SHORT).show();
        }
    }


    @Override protected boolean checkDevAvailable() {
        // Adds an alarm gate to the base check. In the error state with an active alarm, the alarm
        // dialog is shown again and false is returned even if the base check passed.
        boolean superAvailable = super.checkDevAvailable();
        if (superAvailable) {
            if (mErrorFlag && mAlarmFlag) {
                DialogUtils.showDialog(MainActivity.this, "报警", mAlarmContent, "", null, null, null, SweetDlgFragment.TYPE_WARNING);
                superAvailable = false;
            }
        }
        return superAvailable;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_control) void onControlClick() {
        // Any id other than power or Wi-Fi, including the add icon and the initial zero, leads to
        // the add-device alert.
        switch (mCurCtrlId) {
            default:
                showAddDeviceAlert();
                break;

            case RES_ID_CTRL_POWER:
                if (checkDevAvailable()) {
                    DevVo<McuDataKefeng> curDev = getCurDevice();
                    if (curDev != null) {
                        // Missing data counts as off, so the first press sends power on.
                        boolean powerNow = curDev.data != null && curDev.data.isPower();

                        McuDataKefeng data = new McuDataKefeng();
                        data.power = !powerNow;
                        sendCommand(data);

                        // An earlier countdown is cancelled so that only one timer at a time can
                        // restore the button.
                        if (mPowerTimer != null) {
                            mPowerTimer.cancel();
                        }
                        // The timer hides the button and shows a hint until updateCurDevView sees
                        // the promised state or six seconds pass.
                        mPowerTimer = new PowerTimer(!powerNow);
                        mPowerTimer.start();
                    }
                }
                break;

            case RES_ID_CTRL_WIFI:
                showOfflineAlert();
                break;
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_network_refresh)
    protected void onRefresh() {
        // The loading overlay replaces the network-error panel while updateData fetches again.
        rlMainLoading.setVisibility(View.VISIBLE);
        mLlMainNetwork.setVisibility(View.GONE);
        updateData();
    }

    @Override public void onPinMove(PinView pinView, float x) {
        // Dragging only updates the label; nothing is sent until the pin is released.
        _setPinValue(pinView.getXValue());
    }

    @Override public void onPinPress(PinView pinView) {

    }

    /**
     * The index is the tick position from the left. With the interval of 1 set by initRangeBar it
     * equals degrees above the minimum, so a minimum of 35 and index 10 give 45. Only the
     * temperature changes; the current mode number is kept.
     */
    @Override public void onPinRelease(PinView pinView, float x, int index) {
        _setPinValue(pinView.getXValue());

        if (mCurMainMode != null) {
            if (!checkDevAvailable()) {
                return;
            }

            WaterHeaterMode targetMode = new WaterHeaterMode();
            targetMode.mode = mCurMainMode.mode;
            targetMode.tempSetting = mCurMainMode.getMinTemperature() + index;

            McuDataKefeng data = new McuDataKefeng();
            data.waterHeaterMode = targetMode;
            sendCommand(data);

            // A pending change is finished rather than left to time out, so its revert and toast
            // do not run.
            if (mTempSettingTimer != null) {
                mTempSettingTimer.finish();
            }

            // The old value is the mode's last reported setting, which the timer puts back on
            // timeout.
            mTempSettingTimer = new TempSettingTimer(mCurMainMode.tempSetting, targetMode.tempSetting);
            mTempSettingTimer.start();
        }
    }

    private void _setPinValue(String value) {
        // An empty pin value shows the cached minimum instead.
        if (!TextUtils.isEmpty(value)) {
            tvTempValue.setText(value + "℃");
        } else {
            tvTempValue.setText(curTempMin + "℃");
        }

        tvTempValue.setVisibility(View.VISIBLE);
    }

    /**
     * Updates the cached range first, then the mode label and the tile selection. A mode that is
     * neither heater nor water keeps the previous selection and range ticks.
     */
    private void _switchWaterHeatingMode(WaterHeaterMode mode, McuDataKefeng.HeaterMode heaterMode) {

        if (mode == null)
            return;

        curTempMin = mode.getMinTemperature();
        // The maximum depends on the separate heater mode, so it is passed in rather than read
        // from mode alone.
        curTempMax = mode.getMaxTemperature(heaterMode);

        if (mode.isNoneMode()) {
            tvModeValue.setText("未设置");
        } else {
            tvModeValue.setText(mode.getModeName());
        }
        if (mode.isHeaterMode()) {
            tvModeHeating.setSelected(true);
            ivModeHeating.setSelected(true);
            tvModeHotwater.setSelected(false);
            ivModeHotwater.setSelected(false);
            initRangeBar(curTempMin, curTempMax, 1);

        } else if (mode.isWaterMode()) {
            tvModeHeating.setSelected(false);
            ivModeHeating.setSelected(false);
            tvModeHotwater.setSelected(true);
            ivModeHotwater.setSelected(true);

            initRangeBar(curTempMin, curTempMax, 1);
        }
    }

    /**
     * Ticks run from start to end in steps of interval. Both callers pass 1, so a pin index maps
     * to whole degrees above start.
     */
    private void initRangeBar(int start, int end, int interval) {
        rgbarTemp.setTickStart(start);
        rgbarTemp.setTickEnd(end);
        rgbarTemp.setTickInterval(interval);
        tvTempMin.setText(start + "℃");
        tvTempMax.setText(end + "℃");
    }

    @Override protected void initNoView() {
        // _initErrorView dims the mode and temperature tiles and sets mErrorFlag before the
        // no-device panel is shown.
        _initErrorView();
        mRlFragNoDevice.setVisibility(View.VISIBLE);
        // Emptying the list and notifying the adapter removes every device page.
        mDeviceList.clear();
        mPanelAdapter.notifyDataSetChanged();

        // The control button switches to the add role, so a tap leads to the add-device alert.
        btnControl.setImageResource(RES_ID_CTRL_ADD);
        mCurCtrlId = RES_ID_CTRL_ADD;

        // With no device, every status icon is shown and the fire icon is set to level 6.
        ivTempControl.setVisibility(View.VISIBLE);
        ivFan.setVisibility(View.VISIBLE);
        ivWaterPump.setVisibility(View.VISIBLE);
        ivAntifreeze.setVisibility(View.VISIBLE);
        ivErrLock.setVisibility(View.VISIBLE);

        ivFireLevel.setVisibility(View.VISIBLE);
        ivFireLevel.setImageLevel(6);

        tvModeValue.setText("未设置");
        tvModeHeating.setSelected(false);
        ivModeHeating.setSelected(false);
        tvModeHotwater.setSelected(false);
        ivModeHotwater.setSelected(false);

        ciPagerIndicator.setVisibility(View.GONE);
    }

    private void initOfflineView() {
        // The controls are dimmed like any error state, but the button stays usable with the Wi-Fi
        // icon, so a tap shows the offline alert instead of sending power.
        _initErrorView();

        btnControl.setAlpha(1.0f);
        btnControl.setEnabled(true);
        btnControl.setImageResource(RES_ID_CTRL_WIFI);
        mCurCtrlId = RES_ID_CTRL_WIFI;
    }

    private void initAlarmView() {
        _initErrorView();
        // dim and disable control button
        btnControl.setAlpha(0.3f);
        btnControl.setEnabled(false);
        // The lock icon marks the alarm; updateCurDevView hides it again once the device reports
        // NORMAL.
        ivErrLock.setVisibility(View.VISIBLE);
    }

    private void _initErrorView() {
        // Apart from mErrorFlag, the only control turned off here is the range bar; the mode tiles
        // stay clickable and rely on checkDevAvailable.
        rlModeHeating.setAlpha(0.3f);
        rlModeHotwater.setAlpha(0.3f);
        rlModeConf.setAlpha(0.3f);
        rlModeHeating.setEnabled(true);
        rlModeHotwater.setEnabled(true);
        rlModeConf.setEnabled(true);

        mErrorFlag = true;

        rlTempConf.setAlpha(0.3f);
        rgbarTemp.setEnabled(false);
    }

    private void initOnlineView() {
        // Undoes _initErrorView and sets the power role. Later steps of updateCurDevView may dim
        // the heating tile or the temperature tile again.
        rlModeHeating.setAlpha(1.0f);
        rlModeHotwater.setAlpha(1.0f);
        rlModeConf.setAlpha(1.0f);
        rlModeHeating.setEnabled(true);
        rlModeHotwater.setEnabled(true);
        rlModeConf.setEnabled(true);

        mErrorFlag = false;

        rlTempConf.setAlpha(1.0f);
        rgbarTemp.setEnabled(true);

        btnControl.setAlpha(1.0f);
        btnControl.setEnabled(true);
        btnControl.setImageResource(RES_ID_CTRL_POWER);
        mCurCtrlId = RES_ID_CTRL_POWER;
    }

    /**
     * Call when user canceled network data request.
     */
    @Override
    public void onCancelNetwork() {
        // Shows the network-error panel, whose refresh button calls onRefresh.
        mLlMainNetwork.setVisibility(View.VISIBLE);
    }

    @Override protected void onDevListUpdate() {
        // A non-empty list hides both fallback panels before the pages and indicator are rebuilt.
        mRlFragNoDevice.setVisibility(View.GONE);
        mLlMainNetwork.setVisibility(View.GONE);
        updatePagerAdapter();
        updatePagerIndicator();
    }

    @Override protected void updateCurDevView(DevVo<McuDataKefeng> curDevice) {
        // A null device is treated as an empty list and routed to initNoView.
        if (curDevice == null) {
            initNoView();
            return;
        }

        McuDataKefeng data = curDevice.data;
        // A missing data block is replaced by an empty McuDataKefeng so the checks below read its
        // defaults.
        if (data == null) {
            data = new McuDataKefeng();
        }

        if (data.isWaterPumpOpen()) {
            ivWaterPump.setVisibility(View.VISIBLE);
        } else {
            ivWaterPump.setVisibility(View.GONE);
        }

        if (data.isAntifreezeOpen()) {
            ivAntifreeze.setVisibility(View.VISIBLE);
        } else {
            ivAntifreeze.setVisibility(View.GONE);
        }

        if (data.isFanOpen()) {
            ivFan.setVisibility(View.VISIBLE);
        } else {
            ivFan.setVisibility(View.GONE);
        }

        if (data.isRoomTempOpen()) {
            ivTempControl.setVisibility(View.VISIBLE);
        } else {
            ivTempControl.setVisibility(View.GONE);
        }

        // Only levels 1 to 6 have an image, so 0 or any out-of-range value hides the fire icon.
        if (data.getFireLevel() >= 1 && data.getFireLevel() <= 6) {
            ivFireLevel.setVisibility(View.VISIBLE);
            ivFireLevel.setImageLevel(data.getFireLevel());
        } else {
            ivFireLevel.setVisibility(View.GONE);
        }
        mCurMainMode = data.getWaterHeaterMode();
        McuDataKefeng.HeaterMode heaterMode = data.getHeaterMode();
        if (mCurMainMode != null) {
            _switchWaterHeatingMode(mCurMainMode, heaterMode);

            // The reported setting is clamped into the mode's range before it is shown. For
            // example, with min 30 and max 60, a report of 25 becomes 30, which is pin index 0.
            int tempSetting = mCurMainMode.tempSetting;
            int min = mCurMainMode.getMinTemperature();
            int max = mCurMainMode.getMaxTemperature(data.getHeaterMode());
            if (tempSetting < min) {
                tempSetting = min;
            } else if (tempSetting > max) {
                tempSetting = max;
            }

            // A report equal to the pending value confirms it, so the timer is finished and the
            // pin is free to move.
            if (mTempSettingTimer != null && mTempSettingTimer.tempPromise == tempSetting) {
                mTempSettingTimer.finish();
                mTempSettingTimer = null;
            }

            // While a change is pending and not yet confirmed, the pin and label keep the user's
            // choice instead of jumping back to the older reported value.
            if (mTempSettingTimer == null || mTempSettingTimer.isStop || mTempSettingTimer.tempPromise == tempSetting) {
                try {
                    // Any exception from the range bar is printed so that the rest of the status
                    // update still runs.
                    rgbarTemp.setSeekPinByIndex(tempSetting - min);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tvTempValue.setVisibility(View.VISIBLE);
                tvTempValue.setText(tempSetting + "℃");
            }
        }

        if (curDevice.isOnline) {
            initOnlineView();

            boolean isPowerOn = data.isPower();
            if (isPowerOn) {
                // Same confirm-or-hold logic as the temperature: a power-on report confirms a
                // power-on promise, and otherwise a running timer keeps the starting or stopping
                // hint on screen.
                if (mPowerTimer != null && mPowerTimer.powerPromise) {
                    mPowerTimer.cancel();
                    mPowerTimer = null;
                }
                if (mPowerTimer == null || mPowerTimer.isStop || mPowerTimer.powerPromise) { // first or stopped or got promise
                    btnControl.setImageResource(RES_ID_CTRL_POWER);
                    mCurCtrlId = RES_ID_CTRL_POWER;
                    tvControlHint.setVisibility(View.GONE);
                    btnControl.setVisibility(View.VISIBLE);
                    btnControl.setSelected(true);
                }
            } else {
                // A power-off report confirms a pending power-off. A pending power-on is left
                // running until it is confirmed or times out.
                if (mPowerTimer != null && !mPowerTimer.powerPromise) {
                    mPowerTimer.cancel();
                    mPowerTimer = null;
                }
                if (mPowerTimer == null || mPowerTimer.isStop || !mPowerTimer.powerPromise) { // first or stopped or got promise
                    btnControl.setImageResource(RES_ID_CTRL_POWER);
                    mCurCtrlId = RES_ID_CTRL_POWER;
                    tvControlHint.setVisibility(View.GONE);
                    btnControl.setVisibility(View.VISIBLE);
                    btnControl.setSelected(false);
                }
            }
            if (data.getSeasonMode() != null) {
                // Summer season dims and disables the heating tile, and winter restores it. Any
                // other season value leaves the tile as initOnlineView set it.
                switch (data.getSeasonMode()) {
                    case SUMMER:
                        rlModeHeating.setAlpha(0.3f);
                        rlModeHeating.setEnabled(false);
                        break;
                    case WINTER:
                        rlModeHeating.setAlpha(1.0f);
                        rlModeHeating.setEnabled(true);
                        break;
                }
            }
            // A mode that cannot set temperature dims the temperature tile and locks the range
            // bar, even while online.
            if (mCurMainMode != null && !mCurMainMode.canSetTemperature()) {
                rlTempConf.setAlpha(0.3f);
                rgbarTemp.setEnabled(false);
            } else {
                rlTempConf.setAlpha(1.0f);
                rgbarTemp.setEnabled(true);
            }
            if (data.errorAlarm != null) {
                // A non-NORMAL alarm enters the alarm view and pops its dialog once per MAC, while
                // mAlarmFlag keeps later commands blocked. A null errorAlarm leaves the flag and
                // icon unchanged.
                if (data.errorAlarm != McuDataKefeng.ErrorAlarm.NORMAL) {
                    initAlarmView();
                    mAlarmContent = data.errorAlarm.msg;
                    if (hasShownAlarmSet == null || !hasShownAlarmSet.contains(curDevice.mac)) {
                        if (hasShownAlarmSet != null)
                            hasShownAlarmSet.add(curDevice.mac);
                        DialogUtils.showDialog(this, "报警", mAlarmContent, "", null, null, null, SweetDlgFragment.TYPE_WARNING);
                    }
                    mAlarmFlag = true;
                } else {
                    if (hasShownAlarmSet != null)
                        hasShownAlarmSet.clear();

                    ivErrLock.setVisibility(View.GONE);
                    mAlarmFlag = false;
                }
            }
        } else {
            initOfflineView();
            // While offline, the alarm only toggles the lock icon; no dialog is shown and
            // mAlarmFlag is left unchanged.
            if (data.errorAlarm != null) {
                if (data.errorAlarm != McuDataKefeng.ErrorAlarm.NORMAL) {
                    ivErrLock.setVisibility(View.VISIBLE);
                } else {
                    if (hasShownAlarmSet != null)
                        hasShownAlarmSet.clear();

                    ivErrLock.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Holds the power button's optimistic state for six seconds. isStop becomes true only when the
     * full time has passed, and updateCurDevView compares powerPromise against reported power to
     * end it early.
     */
    private class PowerTimer extends CountDownTimer {
        public volatile boolean isStop = false;
        public volatile boolean powerPromise;

        public PowerTimer(boolean powerPromise) {
            super(6000, 1000);
            this.powerPromise = powerPromise;
            // The button is hidden from construction, not from start, so creating the timer
            // already switches the view to the hint.
            btnControl.setVisibility(View.INVISIBLE);
            tvControlHint.setVisibility(View.VISIBLE);
            tvControlHint.setText(powerPromise ? "开机中" : "关机中");
        }

        @Override public void onTick(long millisUntilFinished) {
            // isStop stays false while ticking; only onFinish sets it.
            isStop = false;
        }

        @Override public void onFinish() {
            // On timeout the button comes back with its previous icon and state, and a toast asks
            // the user to try again.
            isStop = true;
            btnControl.setVisibility(View.VISIBLE);
            tvControlHint.setVisibility(View.GONE);
            Toast.makeText(MainActivity.this, "别着急，网有点慢，再试试", Toast.LENGTH_SHORT).show();
        }
    }

    private void updatePagerIndicator() {
        // Zero or one device hides the dots, and two or more rebind them to the pager.
        if (mDeviceList == null || mDeviceList.size() <= 1) {
            ciPagerIndicator.setVisibility(View.INVISIBLE);
        } else {
            ciPagerIndicator.setVisibility(View.VISIBLE);
            ciPagerIndicator.setViewPager(vpPanel);
        }
    }

    private void updatePagerAdapter() {
        // An empty or missing list keeps the existing pages; initNoView is what clears them.
        if (mDeviceList == null || mDeviceList.isEmpty()) {
            return;
        }

        // Weather is requested for every device, but only the one at mCurDevIndex updates the
        // header.
        for (int i = 0; i < mDeviceList.size(); i++) {
            DevVo<McuDataKefeng> devAdd = mDeviceList.get(i);

            if (devAdd != null) {
                updateDeviceWeatherData(devAdd, i);
            }
        }

        mPanelAdapter.notifyDataSetChanged();
    }

    @Override protected void onUpdateDevData(DevVo<McuDataKefeng> mcuData, int index) {
        // Any single device change refreshes all pages, since getItemPosition forces each page to
        // be rebuilt.
        mPanelAdapter.notifyDataSetChanged();
    }


    protected void updateDeviceWeatherData(DevVo<McuDataKefeng> devVo, final int index) {
        // A null device is skipped and its weatherVo is left unchanged.
        if (devVo != null) {
            String province = devVo.getProvince();
            String city = devVo.getCity();
            String district = devVo.getDistrict();

            devVo.weatherVo = doGetWeatherPm(province, city, district, index);
        }
    }

    protected WeatherPmVo doGetWeatherPm(String province, String city, String district, final int index) {
        LocationPo locPo = PersistClient.read(this, LocationPo.class);
        String defaultProvince;
        // Empty location parts fall back first to the persisted LocationPo and then to fixed
        // defaults. District has no fixed default and may stay null.
        if (locPo == null || TextUtils.isEmpty(locPo.province)) {
            defaultProvince = "北京市";
        } else {
            defaultProvince = locPo.province;
        }
        String defaultCity;
        if (locPo == null || TextUtils.isEmpty(locPo.city)) {
            defaultCity = "北京市";
        } else {
            defaultCity = locPo.city;
        }
        String defaultDistrict = null;
        if (locPo != null && !TextUtils.isEmpty(locPo.district)) {
            defaultDistrict = locPo.district;
        }

        if (TextUtils.isEmpty(province)) {
            province = defaultProvince;
        }
        if (TextUtils.isEmpty(city)) {
            city = defaultCity;
        }
        if (TextUtils.isEmpty(district)) {
            district = defaultDistrict;
        }

        final String cityFinal = city;
        // province is never empty here, because an empty one was replaced by a non-empty default
        // above.
        final String cacheKey = getWeatherKey(province, city, district);
        WeatherPmPo wpPo = (WeatherPmPo) CacheHelper.getInstance().get(cacheKey);
        // The cached entry may be absent; a WeatherPmVo is built from it either way so the header
        // shows something at once.
        WeatherPmVo weatherPmVo = new WeatherPmVo(wpPo);
        weatherPmVo.city = city;
        if (index == mCurDevIndex) {
            updateCurWeatherView(weatherPmVo);
        }

        // The request returns later. Its result replaces the cache entry and the device's
        // weatherVo, and it updates the header only if that device is still selected at that time.
        HttpAgent.getWeatherPmInfo(this, province, city, district, 0, new HttpResp.HttpRespListener() {
            @Override public void onGotResp(HttpResp resq) {
                if (resq == null || !resq.success) return;

                WeatherPmJo wpJo = (WeatherPmJo) resq.extras.get(HttpAgent.EXTRA_RESP_WEATHER_PM_JO);
                if (wpJo != null) {
                    WeatherPmPo wpPo = new WeatherPmPo(wpJo, cacheKey);
                    CacheHelper.getInstance().set(cacheKey, wpPo);

                    WeatherPmVo weatherPmVo = new WeatherPmVo(wpPo);
                    weatherPmVo.city = cityFinal;
                    if (index == mCurDevIndex)
                        updateCurWeatherView(weatherPmVo);

                    // The list may have shrunk while the request was pending, so the index is
                    // checked again.
                    if (mDeviceList != null && mDeviceList.size() > index) {
                        mDeviceList.get(index).weatherVo = weatherPmVo;
                    }
                }
            }
        });
        // The caller receives the cached value; the fresh value is written into mDeviceList later
        // by the callback.
        return weatherPmVo;
    }

    private void updateCurWeatherView(WeatherPmVo weatherPmVo) {
        if (weatherPmVo != null) {
            if (!TextUtils.isEmpty(weatherPmVo.city)) {
                tvStatCity.setText(weatherPmVo.city);
            } else {
                // An empty city name shows a fixed default in the header.
                tvStatCity.setText("北京");
            }
            tvStatTemp.setText(weatherPmVo.temperature + "℃");
            if (!TextUtils.isEmpty(weatherPmVo.windDirect) && !TextUtils.isEmpty(weatherPmVo.windPower)) {
                // Wind shows direction followed by power and the level suffix, and it is blanked
                // when either part is missing.
                tvStatWind.setText(String.format("%s%s级", weatherPmVo.windDirect, weatherPmVo.windPower));
            } else {
                tvStatWind.setText("");
            }
        }
    }

    /**
     * The key is the plain concatenation of the non-null parts, so province "P", city "C" and no
     * district give "PC".
     */
    private String getWeatherKey(String province, String city, String district) {
        StringBuilder cacheKey = new StringBuilder(province);
        if (city != null) {
            cacheKey.append(city);
        }
        if (district != null) {
            cacheKey.append(district);
        }
        return cacheKey.toString();
    }

    /**
     * Holds a sent temperature for six seconds. The label blinks and the range bar is locked until
     * a matching report finishes the timer; if no match arrives, onFinish restores tempOld.
     */
    private class TempSettingTimer extends CountDownTimer {
        public volatile boolean isStop = false;
        public volatile int tempPromise;
        private volatile int tempOld;

        public TempSettingTimer(int tempOld, int tempPromise) {
            super(6000, 1000);
            this.tempOld = tempOld;
            this.tempPromise = tempPromise;
            // Blinking and locking begin when the timer is constructed, before start is called.
            startShiningAnim();
            rgbarTemp.setEnabled(false);
        }

        @Override public void onTick(long millisUntilFinished) {
            isStop = false;
        }

        /**
         * This is the confirmation path: it stops the countdown and restores the range bar without
         * a revert or a toast. onFinish is the timeout path.
         */
        public void finish() {
            cancel();
            isStop = true;
            stopShiningAnim();
            rgbarTemp.setEnabled(true);
        }

        @Override public void onFinish() {
            isStop = true;
            stopShiningAnim();
            rgbarTemp.setEnabled(true);
            if (mCurMainMode != null) {
                int pinOldIndex = tempOld - mCurMainMode.getMinTemperature();
                // A negative index, or an old value above the current maximum, means the old value
                // lies outside the current mode's range, for example after a mode change. The pin
                // is then left where it is.
                if (pinOldIndex >= 0 && tempOld <= curTempMax) {
                    tvTempValue.setText(tempOld + "℃");
                    rgbarTemp.setSeekPinByIndex(pinOldIndex);
                }
            }
            Toast.makeText(MainActivity.this, "别着急，网有点慢，再试试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fades the label from fully opaque to transparent over 600 ms and back, repeating without
     * end, so it blinks until stopShiningAnim runs.
     */
    private void startShiningAnim() {
        mShiningAnimation = new AlphaAnimation(1.0f, 0.0f);
        mShiningAnimation.setDuration(600);
        mShiningAnimation.setInterpolator(new LinearInterpolator());
        mShiningAnimation.setRepeatCount(Animation.INFINITE);
        mShiningAnimation.setRepeatMode(Animation.REVERSE);
        if (tvTempValue != null) {
            tvTempValue.startAnimation(mShiningAnimation);
        }
    }

    private void stopShiningAnim() {
        // Setting a repeat count lets the running animation end within about one more cycle
        // instead of cutting it off; an animation that has already ended is left alone.
        if (mShiningAnimation != null && !mShiningAnimation.hasEnded()) {
            mShiningAnimation.setRepeatCount(1);
        }
    }

    /**
     * Builds one DevPanelFragment page per entry in mDeviceList and reads the list on every call,
     * so it always reflects the current list after notifyDataSetChanged.
     */
    public class DevStatusPagerAdapter extends FragmentPagerAdapter {
        public DevStatusPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public BaseMainStatusFragment getItem(int position) {
            // A position past the end of the list yields null instead of a page.
            return mDeviceList != null && mDeviceList.size() > position
                    ? DevPanelFragment.newInstance(mDeviceList.get(position)) : null;
        }

        @Override
        public BaseMainStatusFragment instantiateItem(ViewGroup container, int position) {
            // An existing fragment may be reused for this position, so the latest DevVo is pushed
            // into it on every instantiation.
            BaseMainStatusFragment fragment = (BaseMainStatusFragment) super.instantiateItem(container, position);
            if (mDeviceList != null && mDeviceList.size() > position) {
                fragment.setDevVo(mDeviceList.get(position));
            }
            return fragment;
        }

        @Override public int getCount() {
            return mDeviceList != null ? mDeviceList.size() : 0;
        }

        @Override public int getItemPosition(Object object) {
            // Reporting every page as changed makes notifyDataSetChanged rebuild all pages, which
            // is how new device data reaches the fragments.
            return POSITION_NONE;
        }
    }
}
