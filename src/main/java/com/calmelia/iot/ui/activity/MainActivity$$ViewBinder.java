/*
 * Connects MainActivity's view fields and click handlers to the inflated layout, on top of the
 * bindings the parent binder sets up for BaseDeviceActivity. bind looks each id up in source
 * through the finder, casts the view to the field's declared type and stores it on target. For
 * clickable ids it also installs a debouncing listener that forwards the tap to a handler method
 * on target. unbind undoes the field half by nulling every field that bind assigned, so bind must
 * run before the activity touches these views.
 */
package com.calmelia.iot.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.appyvet.rangebar.RangeBar;
import com.calmelia.iot.R;
import com.calmelia.iot.ui.widget.CircleIndicator;
import com.calmelia.iot.ui.widget.CustomToolbar;
import com.zhy.android.percent.support.PercentLinearLayout;
import com.zhy.android.percent.support.PercentRelativeLayout;

/**
 * The type bound T lets one binder serve MainActivity and any subclass. Extending the parent
 * binder means a single bind or unbind call also covers the fields declared in BaseDeviceActivity.
 */
public class MainActivity$$ViewBinder<T extends MainActivity> extends BaseDeviceActivity$$ViewBinder<T> {

    /**
     * Every lookup here is required. If an id is missing from source, the finder fails with an
     * error that quotes the description string, for example "field 'rootMain'". castView fails the
     * same way when the view's class does not match the field type, so the layout and the field
     * declarations must change together.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The parent's bindings run first, so the inherited fields are already set before this
        // method assigns MainActivity's own.
        super.bind(finder, target, source);

        // view is a scratch variable reused for every lookup; only the target fields keep the
        // results.
        View view;
        view = finder.findRequiredView(source, R.id.root_main, "field 'rootMain'");
        target.rootMain = finder.castView(view, R.id.root_main, "field 'rootMain'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.tv_stat_city, "field 'tvStatCity'");
        target.tvStatCity = finder.castView(view, R.id.tv_stat_city, "field 'tvStatCity'");
        view = finder.findRequiredView(source, R.id.tv_stat_temp, "field 'tvStatTemp'");
        target.tvStatTemp = finder.castView(view, R.id.tv_stat_temp, "field 'tvStatTemp'");
        view = finder.findRequiredView(source, R.id.tv_stat_wind, "field 'tvStatWind'");
        target.tvStatWind = finder.castView(view, R.id.tv_stat_wind, "field 'tvStatWind'");
        view = finder.findRequiredView(source, R.id.iv_fire_level, "field 'ivFireLevel'");
        target.ivFireLevel = finder.castView(view, R.id.iv_fire_level, "field 'ivFireLevel'");
        view = finder.findRequiredView(source, R.id.iv_err_lock, "field 'ivErrLock'");
        target.ivErrLock = finder.castView(view, R.id.iv_err_lock, "field 'ivErrLock'");
        view = finder.findRequiredView(source, R.id.iv_antifreeze, "field 'ivAntifreeze'");
        target.ivAntifreeze = finder.castView(view, R.id.iv_antifreeze, "field 'ivAntifreeze'");
        view = finder.findRequiredView(source, R.id.iv_water_pump, "field 'ivWaterPump'");
        target.ivWaterPump = finder.castView(view, R.id.iv_water_pump, "field 'ivWaterPump'");
        view = finder.findRequiredView(source, R.id.iv_temp_control, "field 'ivTempControl'");
        target.ivTempControl = finder.castView(view, R.id.iv_temp_control, "field 'ivTempControl'");
        view = finder.findRequiredView(source, R.id.iv_fan, "field 'ivFan'");
        target.ivFan = finder.castView(view, R.id.iv_fan, "field 'ivFan'");
        view = finder.findRequiredView(source, R.id.vp_panel, "field 'vpPanel'");
        target.vpPanel = finder.castView(view, R.id.vp_panel, "field 'vpPanel'");
        view = finder.findRequiredView(source, R.id.iv_mode_heating, "field 'ivModeHeating'");
        target.ivModeHeating = finder.castView(view, R.id.iv_mode_heating, "field 'ivModeHeating'");
        // When an id carries both a field and a click handler, the description names both, so a
        // missing view reports which binding broke.
        view = finder.findRequiredView(source, R.id.rl_mode_heating, "field 'rlModeHeating' and method 'onHeatingModeClick'");
        target.rlModeHeating = finder.castView(view, R.id.rl_mode_heating, "field 'rlModeHeating'");
        // The listener captures target, so the tap always reaches the activity instance that was
        // bound. DebouncingOnClickListener suppresses extra taps that arrive in quick succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onHeatingModeClick();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_mode_hotwater, "field 'tvModeHotwater'");
        target.tvModeHotwater = finder.castView(view, R.id.tv_mode_hotwater, "field 'tvModeHotwater'");
        view = finder.findRequiredView(source, R.id.iv_mode_hotwater, "field 'ivModeHotwater'");
        target.ivModeHotwater = finder.castView(view, R.id.iv_mode_hotwater, "field 'ivModeHotwater'");
        view = finder.findRequiredView(source, R.id.rl_mode_hotwater, "field 'rlModeHotwater' and method 'onHotwaterModeClick'");
        target.rlModeHotwater = finder.castView(view, R.id.rl_mode_hotwater, "field 'rlModeHotwater'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onHotwaterModeClick();
            }
        });
        view = finder.findRequiredView(source, R.id.rl_mode_switch, "field 'rlModeSwitch'");
        target.rlModeSwitch = finder.castView(view, R.id.rl_mode_switch, "field 'rlModeSwitch'");
        view = finder.findRequiredView(source, R.id.tv_mode_conf, "field 'tvModeConf'");
        target.tvModeConf = finder.castView(view, R.id.tv_mode_conf, "field 'tvModeConf'");
        view = finder.findRequiredView(source, R.id.tv_mode_value, "field 'tvModeValue'");
        target.tvModeValue = finder.castView(view, R.id.tv_mode_value, "field 'tvModeValue'");
        view = finder.findRequiredView(source, R.id.rl_mode_conf, "field 'rlModeConf' and method 'onModeClick'");
        target.rlModeConf = finder.castView(view, R.id.rl_mode_conf, "field 'rlModeConf'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onModeClick();
            }
        });
        // The range bar is only bound here. Its pin listener is attached later by
        // MainActivity.initListener, not by this binder.
        view = finder.findRequiredView(source, R.id.rgbar_temp, "field 'rgbarTemp'");
        target.rgbarTemp = finder.castView(view, R.id.rgbar_temp, "field 'rgbarTemp'");
        view = finder.findRequiredView(source, R.id.tv_temp_value, "field 'tvTempValue'");
        target.tvTempValue = finder.castView(view, R.id.tv_temp_value, "field 'tvTempValue'");
        view = finder.findRequiredView(source, R.id.tv_temp_min, "field 'tvTempMin'");
        target.tvTempMin = finder.castView(view, R.id.tv_temp_min, "field 'tvTempMin'");
        view = finder.findRequiredView(source, R.id.tv_temp_max, "field 'tvTempMax'");
        target.tvTempMax = finder.castView(view, R.id.tv_temp_max, "field 'tvTempMax'");
        view = finder.findRequiredView(source, R.id.rl_temp_conf, "field 'rlTempConf' and method 'onTempClick'");
        target.rlTempConf = finder.castView(view, R.id.rl_temp_conf, "field 'rlTempConf'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onTempClick();
            }
        });
        // The control button's handler does not pick the action itself;
        // MainActivity.onControlClick chooses it from the role stored in mCurDevIndex's sibling
        // field mCurCtrlId.
        view = finder.findRequiredView(source, R.id.btn_control, "field 'btnControl' and method 'onControlClick'");
        target.btnControl = finder.castView(view, R.id.btn_control, "field 'btnControl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onControlClick();
            }
        });
        // rlMainLoading and mLlMainNetwork are the panels that MainActivity shows and hides around
        // data refreshes and cancelled network requests.
        view = finder.findRequiredView(source, R.id.rl_main_loading, "field 'rlMainLoading'");
        target.rlMainLoading = finder.castView(view, R.id.rl_main_loading, "field 'rlMainLoading'");
        view = finder.findRequiredView(source, R.id.ci_pager_indicator, "field 'ciPagerIndicator'");
        target.ciPagerIndicator = finder.castView(view, R.id.ci_pager_indicator, "field 'ciPagerIndicator'");
        view = finder.findRequiredView(source, R.id.tv_mode_heating, "field 'tvModeHeating'");
        target.tvModeHeating = finder.castView(view, R.id.tv_mode_heating, "field 'tvModeHeating'");
        view = finder.findRequiredView(source, R.id.tv_control_hint, "field 'tvControlHint'");
        target.tvControlHint = finder.castView(view, R.id.tv_control_hint, "field 'tvControlHint'");
        // The no-device container is also the host into which MainActivity.initView places a
        // DevPanelFragment.
        view = finder.findRequiredView(source, R.id.rl_frag_no_device, "field 'mRlFragNoDevice'");
        target.mRlFragNoDevice = finder.castView(view, R.id.rl_frag_no_device, "field 'mRlFragNoDevice'");
        view = finder.findRequiredView(source, R.id.ll_main_network, "field 'mLlMainNetwork'");
        target.mLlMainNetwork = finder.castView(view, R.id.ll_main_network, "field 'mLlMainNetwork'");
        // The toolbar menu, toolbar add and network refresh buttons get a listener but no field,
        // so unbind has nothing to clear for them.
        view = finder.findRequiredView(source, R.id.btn_toolbar_menu, "method 'onMenuClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onMenuClick();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_toolbar_add, "method 'onAddClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onAddClick();
            }
        });
        // The refresh tap reaches onRefresh, which shows the loading overlay again and asks for
        // fresh data.
        view = finder.findRequiredView(source, R.id.btn_network_refresh, "method 'onRefresh'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onRefresh();
            }
        });
    }

    /**
     * The parent's unbind runs first and clears the inherited fields. After that, each field this
     * binder assigned is set to null so the activity no longer refers to views from the bound
     * layout.
     */
    @Override public void unbind(T target) {
        super.unbind(target);

        // The list matches the assignments in bind one for one and in the same order, so a field
        // added there needs a matching line here.
        target.rootMain = null;
        target.toolbar = null;
        target.tvStatCity = null;
        target.tvStatTemp = null;
        target.tvStatWind = null;
        target.ivFireLevel = null;
        target.ivErrLock = null;
        target.ivAntifreeze = null;
        target.ivWaterPump = null;
        target.ivTempControl = null;
        target.ivFan = null;
        target.vpPanel = null;
        target.ivModeHeating = null;
        target.rlModeHeating = null;
        target.tvModeHotwater = null;
        target.ivModeHotwater = null;
        target.rlModeHotwater = null;
        target.rlModeSwitch = null;
        target.tvModeConf = null;
        target.tvModeValue = null;
        target.rlModeConf = null;
        target.rgbarTemp = null;
        target.tvTempValue = null;
        target.tvTempMin = null;
        target.tvTempMax = null;
        target.rlTempConf = null;
        target.btnControl = null;
        target.rlMainLoading = null;
        target.ciPagerIndicator = null;
        target.tvModeHeating = null;
        target.tvControlHint = null;
        target.mRlFragNoDevice = null;
        target.mLlMainNetwork = null;
    }
}
