/*
 * Shows the current and new firmware versions of one device and, on request, tells the device's
 * module to fetch the new firmware over the local network. The FirmwareJo travels as a JSON string
 * in the arguments; onCreate parses it and onStart displays it. onStart also registers SkyCallback
 * and resumes the SDK, and onStop removes it and pauses the SDK, so module replies are handled
 * only while the screen is visible. The update button checks WiFi and local presence, sends the
 * config, and waits under a progress dialog for codes 200 and then 201.
 */
package com.calmelia.iot.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calmelia.iot.R;
import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.app.base.AbsBaseActivity;
import com.calmelia.iotsdk.app.base.AbsBaseFragment;
import com.calmelia.iotsdk.entity.CmdInfo;
import com.calmelia.iotsdk.entity.DevInfo;
import com.calmelia.iotsdk.entity.ErrorInfo;
import com.calmelia.iotsdk.entity.ModConfInfo;
import com.calmelia.iotsdk.entity.jo.FirmwareJo;
import com.calmelia.iotsdk.entity.jo.JoHelper;
import com.calmelia.iotsdk.util.DialogUtils;
import com.calmelia.iotsdk.util.WiFiHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UpdateFirmwareFragment 固件升级页面
 */
public class UpdateFirmwareFragment extends AbsBaseFragment {
    public static final String TAG = "UpdateFirmwareFragment";

    /**
     * Never null: the constructor creates an empty one, and onCreate fills it from the arguments.
     */
    private FirmwareJo mFirmwareJo;
    private TextView mTvCurVerName;
    private TextView mTvNewVerName;
    private TextView mTvVerDetail;
    private TextView mTvNotice;
    private Button mBtnUpdate;

    private SkySDK.Callback mCallback;

    public static UpdateFirmwareFragment newInstance(FirmwareJo firmwareJo) {
        UpdateFirmwareFragment frag = new UpdateFirmwareFragment();
        Bundle b = new Bundle();
        // Stored as a JSON string in the arguments, which are kept and handed back when the
        // fragment is recreated.
        b.putString("FirmwareJo", JoHelper.toJson(firmwareJo));
        frag.setArguments(b);
        return frag;
    }

    public UpdateFirmwareFragment() {
        mFirmwareJo = new FirmwareJo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if(b != null) {
            try {
                // Bad or missing JSON is only logged. The empty FirmwareJo keeps its unset fields,
                // so the screen shows blank versions.
                JoHelper.parseJson(mFirmwareJo, new JSONObject(b.getString("FirmwareJo", "")));
            } catch (JSONException jex) {
                jex.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_update_firmware, container, false);

        initView(v);
        initListener();

        return v;
    }

    private void initView(View v) {
        mTvCurVerName = (TextView)v.findViewById(R.id.tv_cur_vername_content);
        mTvNewVerName = (TextView)v.findViewById(R.id.tv_new_vername_content);
        mTvVerDetail = (TextView)v.findViewById(R.id.tv_detail_content);
        mTvNotice = (TextView)v.findViewById(R.id.tv_update_notice);
        mBtnUpdate = (Button)v.findViewById(R.id.btn_update);

        // Hidden until an update is sent; each timeout path hides it again.
        mTvNotice.setVisibility(View.GONE);
    }

    private void initListener() {
        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doUpdateAndShowProgress();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        updateView();

        // A new callback on each start pairs with the removal in onStop.
        mCallback = new SkyCallback();
        SkySDK.addCallback(mCallback);
        SkySDK.resumeSDK(getActivity().getApplicationContext());
    }

    private void updateView() {
        if(mFirmwareJo != null) {
            mTvCurVerName.setText(mFirmwareJo.old_version);
            mTvNewVerName.setText(mFirmwareJo.firmware_version);
            mTvVerDetail.setText(mFirmwareJo.firmware_update_intro);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(mCallback != null) {
            SkySDK.removeCallback(mCallback);
        }

        SkySDK.pauseSDK();
    }

    private void doUpdateAndShowProgress() {
        // Two preconditions come before sending: the phone must be on WiFi, and the SDK must
        // report the device, looked up by MAC, as online locally. A null status counts as not
        // found.
        if(!WiFiHelper.isWifiConnected(getActivity())) {
            DialogUtils.showDialog(getActivity(), "没有连接WiFi", "请保持手机与设备在同一个WiFi下", false);
        } else {
            DevInfo.DevNetStatus stat = SkySDK.getDevNetStatWithMac(mFirmwareJo.device_mac);
            if(stat == null || !stat.isLocalOnline()) {
                DialogUtils.showDialog(getActivity(), "未在内网发现此设备", "请确保手机与设备在同一个WiFi下", false);
            } else {
                mTvNotice.setVisibility(View.VISIBLE);

                ModConfInfo config = new ModConfInfo();
                // Only the update URL goes into the module config; the command targets the device
                // by id and MAC.
                config.updateUrl = mFirmwareJo.firmware_url;

                CmdInfo cmdInfo = new CmdInfo();
                cmdInfo.setDevId(mFirmwareJo.device_id);
                cmdInfo.setDevMac(mFirmwareJo.device_mac);
                cmdInfo.setModuleConfig(config);

                // The reply arrives through SkyCallback.onSendModConfigResult. The progress
                // started next carries a limit of 10 * 1000 and a timeout runnable that hides the
                // notice and shows a dialog whose action finishes the activity.
                SkySDK.sendConfigToModule(cmdInfo);

                ((AbsBaseActivity)getActivity()).showProgress("更新固件中，请稍后...", false, 10 * 1000, new Runnable() {
                    @Override
                    public void run() {
                        mTvNotice.setVisibility(View.GONE);
                        DialogUtils.showDialog(getActivity(), "未收到设备回复", "请确定WiFi网络环境稳定后重试", false,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().finish();
                                    }
                                });
                    }
                });
            }
        }
    }

    public class SkyCallback extends SkySDK.Callback{
        @Override
        public void onSendDevCmdResult(CmdInfo cmdInfo, boolean isSucc, ErrorInfo errorInfo) {
        }

        /**
         * Code 200 starts a second progress with a larger limit, 40 * 1000, and its own timeout
         * dialog. Code 201 shows a success dialog whose action finishes the activity. Any other
         * code is ignored, which leaves the running progress to reach its limit.
         */
        @Override
        public void onSendModConfigResult(CmdInfo cmdInfo, int retCode) {
            // 200: module received the config, 201: upgrade finished
            if(retCode == 200) {
                ((AbsBaseActivity)getActivity()).showProgress("指令发送成功，正在升级中...", false, 40 * 1000, new Runnable() {
                    @Override
                    public void run() {
                        mTvNotice.setVisibility(View.GONE);
                        DialogUtils.showDialog(getActivity(), "未收到设备升级成功回复", "请确定WiFi网络环境稳定后重试",
                                false, new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().finish();
                                    }
                                });
                    }
                });
            } else if(retCode == 201) {
                DialogUtils.showDialog(getActivity(), "升级成功！", true, new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                });
            }
        }

        @Override
        public void onRecvDevStatus(DevInfo devInfo) {
        }
    }

    public void show(int rootAttach, FragmentManager fm) {
        if(fm == null) {
            return;
        }

        // Adds the fragment only when none holds TAG, and stores the commit's back stack id for
        // close.
        if (fm.findFragmentByTag(TAG) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.skysdk_slide_in_right, R.anim.skysdk_slide_out_left,
                    R.anim.skysdk_slide_in_left, R.anim.skysdk_slide_out_right);
            ft.replace(rootAttach, this, TAG);
            ft.addToBackStack(null);
            mRootAttach = rootAttach;
            mBackId = ft.commit();
        }
    }

    public void close() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }

        if (fm.findFragmentByTag(TAG) == null) {
            return;
        }

        // Pops back to and including the entry that show recorded. Without a recorded id, it falls
        // back to a plain remove.
        if (mBackId > -1) {
            getFragmentManager().popBackStack(mBackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
        }
    }
}
