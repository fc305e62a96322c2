/*
 * Base for a device control panel fragment built on a CirclePanelLayout. It takes its device from
 * the arguments in onCreate, saves and restores device, id, mac and status under the bundle keys,
 * and on each resume refreshes the device from the host activity by mac before redrawing.
 * updateView sorts the device into one of three states and calls the matching abstract handler;
 * setDevVo and updateDevInfo reuse that path. Subclasses supply the handlers, initRes,
 * updatePanelItems and optionally initView, and commands go out through PublicUtil with the
 * current device.
 */
package com.calmelia.iot.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseFragment;
import com.calmelia.iot.model.DevVo;
import com.calmelia.iot.ui.activity.BaseDeviceActivity;
import com.calmelia.iot.ui.widget.CirclePanelLayout;
import com.calmelia.iot.util.PublicUtil;
import com.calmelia.iotsdk.entity.McuData;

/**
 * description 该页面用于显示Dev的控制面板
 */
public abstract class BaseMainPanelLayoutFragment<MCUDATA extends McuData> extends BaseFragment implements IDevUpdateFragment<MCUDATA> {

    public static final String ARG_PARAM_DEV = "djiot.dev.param";
    public static final String ARG_PARAM_ID = "djiot.dev.id";
    public static final String ARG_PARAM_MAC = "djiot.dev.mac";
    public static final String ARG_PARAM_STATUS = "djiot.dev.status";

    // device panel view

    @Bind(R.id.cpl_dev_panel)
    CirclePanelLayout cplDevPanel;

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

        // Arguments are read only on a fresh start, not when saved state exists; if no device was
        // passed, id and mac stay null.
        if (savedInstanceState == null && getArguments() != null) {
            mDevVo = (DevVo<MCUDATA>) getArguments().getSerializable(ARG_PARAM_DEV);
            if (mDevVo != null){
               mDevId = mDevVo.id;
              mDevMac = mDevVo.mac;
            }
        }

        // Runs after the device fields are set, so subclasses can use mDevVo here, and before
        // onCreateView calls initView.
        initRes();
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
        // A missing device keeps the current one, and each getString or getInt falls back to the
        // field's present value when its key is absent.
        if (devVo != null) mDevVo = devVo;

        mDevId = savedInstanceState.getString(ARG_PARAM_ID, mDevId);
        mDevMac = savedInstanceState.getString(ARG_PARAM_MAC, mDevMac);
        mStatus = savedInstanceState.getInt(ARG_PARAM_STATUS, mStatus);
    }

    public void setDevVo(DevVo<MCUDATA> devVo) {
        this.mDevVo = devVo;
        // A null device still clears mDevVo but keeps the old id and mac, so the following
        // updateView reports STATUS_NULL.
        if (mDevVo != null){
            mDevId = mDevVo.id;
            mDevMac = mDevVo.mac;
        }
        updateView();
    }

    protected int getLayoutId() {
        return R.layout.frag_main_dev_panel_layout;
    }

    protected abstract void initRes();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle saveInstance) {
        View v = inflater.inflate(getLayoutId(), viewGroup, false);
        ButterKnife.bind(this, v);

        initView();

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
            // Keeps the current device when the host is not a BaseDeviceActivity or has no device
            // for this mac.
            DevVo<MCUDATA> devVoNew = activity.findDeviceByMac(mDevMac);
            if (devVoNew != null) {
                mDevVo = devVoNew;
            }
        }
    }

    protected void initView() {
    }

    protected void updateView() {
        if (getView() != null) {
            // Checked in order: no device, or both id and mac null or empty, gives STATUS_NULL;
            // otherwise an offline device gives STATUS_OFFLINE; otherwise STATUS_ONLINE. Nothing
            // runs while the view is not created.
            if (mDevVo == null || (TextUtils.isEmpty(mDevId) && TextUtils.isEmpty(mDevMac))) {
                mStatus = STATUS_NULL;
                handleDevAdd(); // handle device add
            } else if (!mDevVo.isOnline) {
                mStatus = STATUS_OFFLINE;
                handleDevOffline();
            } else { // device online
                mStatus = STATUS_ONLINE;
                handleDevOnline();
            }
        }
    }

    protected abstract void handleDevOffline(); // 设备离线处理函数
    protected abstract void handleDevOnline(); // 设备在线处理函数
    protected abstract void handleDevAdd(); // 设备初始化

    @Override
    public void updateDevInfo(DevVo<MCUDATA> devVo) {
        if (devVo != null) {
            setDevVo(devVo);
        }
    }

    protected abstract void updatePanelItems(DevVo<MCUDATA> devVo);

    protected void doSendCommand(MCUDATA mcuData) {
        PublicUtil.doSendCommand(getBaseActivity(), mDevVo, mcuData);
    }
}
