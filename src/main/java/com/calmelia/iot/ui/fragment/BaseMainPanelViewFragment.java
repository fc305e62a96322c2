/*
 * Base for a device control panel fragment that shows PanelItem entries on a CirclePanelView and
 * handles their clicks. onCreate takes the device from the arguments, lets the subclass set up
 * resources and builds a PanelAdapter over its default items; onCreateView binds the panel and
 * gives it the adapter and this click listener. On resume the device is refreshed from the host
 * activity by mac, and updateView disables the panel when offline or enables it and asks the
 * subclass to update the items. Commands are wrapped in a CmdInfo and sent through SkySDK.
 */
package com.calmelia.iot.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseFragment;
import com.calmelia.iot.model.DevVo;
import com.calmelia.iot.model.PanelItem;
import com.calmelia.iot.ui.activity.BaseDeviceActivity;
import com.calmelia.iot.ui.adapter.PanelAdapter;
import com.calmelia.iot.ui.widget.CirclePanelView;
import com.calmelia.iot.util.PublicUtil;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.entity.CmdInfo;
import com.calmelia.iotsdk.entity.McuData;

import java.util.List;

public abstract class BaseMainPanelViewFragment<MCUDATA extends McuData> extends BaseFragment implements
        IDevUpdateFragment<MCUDATA>, AdapterView.OnItemClickListener {

    public static final String ARG_PARAM_DEV = "djiot.dev.param";

    @Bind(R.id.cpv_dev_panel)
    CirclePanelView cpvDevPanel;

    protected DevVo<MCUDATA> mDevVo;
    protected String mDevId;
    protected String mDevMac;
    protected List<PanelItem> mPanelItems;
    protected PanelAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike the status and layout bases, arguments are read on every create, including after
        // a restore.
        if (getArguments() != null) {
            mDevVo = (DevVo<MCUDATA>) getArguments().getSerializable(ARG_PARAM_DEV);
            if(mDevVo != null) {
                mDevId = mDevVo.id;
                mDevMac = mDevVo.mac;
            }
        }

        initRes();
        // Must follow initRes so getDefaultPanelItems can use what the subclass set up; initView
        // later reads mAdapter.
        initAdapter();
    }

    protected abstract void initRes();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle saveInstance) {
        View v = inflater.inflate(getLayoutId(), viewGroup, false);
        ButterKnife.bind(this, v);

        initView();

        return v;
    }

    protected abstract int getLayoutId();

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

    private void updateData(){
        if(getActivity() instanceof BaseDeviceActivity) {
            BaseDeviceActivity activity = (BaseDeviceActivity) getActivity();
            DevVo<MCUDATA> devVoNew = activity.findDeviceByMac(mDevMac);
            if(devVoNew != null){
                mDevVo = devVoNew;
            }
        }
    }

    // init panel adapter.
    protected void initAdapter() {
        mPanelItems = getDefaultPanelItems();

        mAdapter = new PanelAdapter(mPanelItems);
    }

    // Init Panel Adapter Data.
    protected abstract List<PanelItem> getDefaultPanelItems();

    protected void initView() {
        cpvDevPanel.setAdapter(mAdapter);
        cpvDevPanel.setOnItemClickListener(this);
    }

    protected void updateView() {
        if (getView() != null) {
            // Reads mDevVo directly, so a device must be present whenever the view exists.
            if (!mDevVo.isOnline) {
                cpvDevPanel.setEnabled(false);
            } else {
                cpvDevPanel.setEnabled(true);
                updatePanelItems(mDevVo);
            }
        }
    }

    @Override
    public void updateDevInfo(DevVo<MCUDATA> devVo) {
        // An update is taken only when a device is already held and either isDevEqual matches or
        // neither mac nor id is known yet; mDevId and mDevMac are not changed here.
        if (mDevVo != null && (mDevVo.isDevEqual(devVo) || (mDevMac == null && mDevId == null))) {
            mDevVo = devVo;
            // Enables or disables the panel before updateView, while its view is bound.
            if (cpvDevPanel != null && !devVo.isOnline) {
                cpvDevPanel.setEnabled(false);
            } else if (cpvDevPanel != null) {
                cpvDevPanel.setEnabled(true);
            }
            updateView();
        }
    }

    protected abstract void updatePanelItems(DevVo<MCUDATA> devVo);

    protected void setEnableAllItems(boolean enable) {
        for (int i = 0; i < mPanelItems.size(); i ++) {
            mPanelItems.get(i).setIsEnable(enable);
        }
    }

    /**
     * Sets every item to enable, then each listed index to the opposite; e.g. enable false with
     * except 0 and 3 leaves only items 0 and 3 enabled. A repeated index just gets the same value
     * twice, and each index must be a valid position in mPanelItems.
     */
    protected void setEnableAllItems(boolean enable, int ... except) {
        for (int i = 0; i < mPanelItems.size(); i ++) {
            mPanelItems.get(i).setIsEnable(enable);
        }

        for (int e : except) {
            mPanelItems.get(e).setIsEnable(!enable);
        }
    }

    protected void doSendCommand(MCUDATA mcuData) {
        CmdInfo<MCUDATA> cmdInfo = new CmdInfo();
        cmdInfo.setData(mcuData);
        // The serial number comes from PublicUtil.getSn, and mac and id are the fields set in
        // onCreate, which updateDevInfo does not change.
        cmdInfo.setSn(PublicUtil.getSn());
        cmdInfo.setDevMac(mDevMac);
        cmdInfo.setDevId(mDevId);
        SkySDK.sendCmdToDevice(cmdInfo);
    }

}
