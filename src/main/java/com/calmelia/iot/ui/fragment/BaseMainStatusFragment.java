/*
 * Base for a fragment that reflects a device's connection state. It reads the device from the
 * arguments on a fresh create, saves and restores device, id, mac and status under the bundle
 * keys, and on each resume refreshes the device from the host activity by mac before redrawing.
 * updateView first refreshes the weather view, then picks one of three states, logs it with the
 * mac and calls the matching abstract handler. setDevVo and updateDevInfo feed new devices through
 * the same path.
 */
package com.calmelia.iot.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.calmelia.iot.app.base.BaseFragment;
import com.calmelia.iot.model.DevVo;
import com.calmelia.iot.ui.activity.BaseDeviceActivity;
import com.calmelia.iotsdk.entity.McuData;

/**
 * description 该页面用于显示Dev的状态 (離綫，开关机)
 */
public abstract class BaseMainStatusFragment<MCUDATA extends McuData> extends BaseFragment implements IDevUpdateFragment<MCUDATA> {

    public static final String ARG_PARAM_DEV = "djiot.dev.param";
    public static final String ARG_PARAM_ID = "djiot.dev.id";
    public static final String ARG_PARAM_MAC = "djiot.dev.mac";
    public static final String ARG_PARAM_STATUS = "djiot.dev.status";

    public static final String TAG = "DEBUG_FRAG_STATUS";

    protected DevVo<MCUDATA> mDevVo;
    protected String mDevId;
    protected String mDevMac;

    protected int mStatus;

    protected static final int STATUS_ONLINE = 0;
    protected static final int STATUS_NULL = 1;
    protected static final int STATUS_OFFLINE = 2;
    protected static final int STATUS_POWER_OFF = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are skipped when saved state exists; with no device argument, id and mac stay
        // null, which updateView treats as STATUS_NULL.
        if (savedInstanceState == null && getArguments() != null) {
            mDevVo = (DevVo<MCUDATA>) getArguments().getSerializable(ARG_PARAM_DEV);
            if (mDevVo != null) {
                mDevId = mDevVo.id;
                mDevMac = mDevVo.mac;
            }
        }
    }

    public void setDevVo(DevVo<MCUDATA> devVo) {
        this.mDevVo = devVo;
        // Passing null clears mDevVo but keeps the old id and mac; updateView then reports
        // STATUS_NULL.
        if (mDevVo != null) {
            mDevId = mDevVo.id;
            mDevMac = mDevVo.mac;
        }
        updateView();
    }

    @Override
    protected void saveData(Bundle outState) {
        outState.putSerializable(ARG_PARAM_DEV, mDevVo);
        outState.putString(ARG_PARAM_ID, mDevId);
        outState.putString(ARG_PARAM_MAC, mDevMac);
        outState.putInt(ARG_PARAM_STATUS, mStatus);
    }

    @Override
    protected void restoreData(Bundle savedInstanceState) {
        DevVo<MCUDATA> devVo = (DevVo<MCUDATA>) savedInstanceState.getSerializable(ARG_PARAM_DEV);
        if (devVo != null) mDevVo = devVo;

        // Each read falls back to the field's current value when its key is missing.
        mDevId = savedInstanceState.getString(ARG_PARAM_ID, mDevId);
        mDevMac = savedInstanceState.getString(ARG_PARAM_MAC, mDevMac);
        mStatus = savedInstanceState.getInt(ARG_PARAM_STATUS, mStatus);
    }

    protected void initRes() {
    }

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);
        // Binds any @Bind fields the subclass declares to the inflated layout; onDestroyView
        // undoes it.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateData();
        updateView();
    }

    private void updateData() {
        if (getActivity() instanceof BaseDeviceActivity) {
            BaseDeviceActivity activity = (BaseDeviceActivity) getActivity();
            // The current device stays when the host is not a BaseDeviceActivity or finds nothing
            // for this mac.
            DevVo<MCUDATA> devVoNew = activity.findDeviceByMac(mDevMac);
            if (devVoNew != null) {
                mDevVo = devVoNew;
            }
        }
    }

    protected void updateView() {
        if (getView() != null) {
            // Runs for every state, before the device checks, and only while the view exists.
            updateWeatherView();

            // Order matters: a device with both id and mac null or empty counts as STATUS_NULL
            // even if mDevVo is set, and isOnline is read only after that.
            if (mDevVo == null || (TextUtils.isEmpty(mDevId) && TextUtils.isEmpty(mDevMac))) {
                mStatus = STATUS_NULL;
                Log.d(TAG, "Fragment Add, MAC: " + mDevMac);
                handleDevAdd();
            } else if (!mDevVo.isOnline) {
                mStatus = STATUS_OFFLINE;
                Log.d(TAG, "Fragment Offline, MAC: " + mDevMac);
                handleDevOffline();
            } else {
                mStatus = STATUS_ONLINE;
                Log.d(TAG, "Fragment Online, MAC: " + mDevMac);
                handleDevOnline();
            }
        }
    }

    protected abstract void updateWeatherView();

    protected abstract void handleDevOffline();

    protected abstract void handleDevOnline();

    protected abstract void handleDevAdd();

    @Override
    public void updateDevInfo(DevVo<MCUDATA> devVo) {
        // Null updates are ignored here, unlike setDevVo, which accepts null.
        if (devVo != null) {
            setDevVo(devVo);
        }
    }
}
