/*
 * Shows the sub-modes of a water heater as a list, lets the user pick one, and sends it to the
 * device when the user presses back. The device state arrives as a serialized extra. Its current
 * mode decides which list is shown and which row starts selected. Choosing a row only builds a
 * pending command. onBackPressed sends that command, then checkIsSuccess polls the device info
 * until the reported mode matches the chosen one, offering retry or cancel after repeated
 * mismatches, a failed request or a lost network. Opening a row's details starts
 * ModeDetailActivity, and its result replaces the cached device and custom mode.
 */
package com.calmelia.iot.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iot.model.DevVo;
import com.calmelia.iot.model.McuDataKefeng;
import com.calmelia.iot.model.SubMode;
import com.calmelia.iot.model.mcu.CustomHeaterMode;
import com.calmelia.iot.model.mcu.WaterHeaterMode;
import com.calmelia.iot.ui.adapter.SubModeAdapter;
import com.calmelia.iot.util.PublicUtil;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.util.DialogUtils;
import com.calmelia.iotsdk.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 模式列表
 */
public class ModeListActivity extends BaseActivity implements SubModeAdapter.OnItemClickListener {

    @Bind(R.id.rv_mode_list)
    RecyclerView rvModeList;

    private SubModeAdapter modeAdapter;

    /**
     * The mode the pending command asks for, compared against each polled device state to decide
     * success.
     */
    private WaterHeaterMode.Mode mTargetMode;
    private WaterHeaterMode mWaterHeaterMode;

    private CustomHeaterMode mCustomHeaterMode;

    /**
     * Request code for ModeDetailActivity, so onActivityResult accepts only results from that
     * screen.
     */
    private static final int REQUEST_CODE = 0x33;

    private DevVo<McuDataKefeng> mDevVo;

    /**
     * Stays null until a row is chosen; while null, back simply closes the screen without sending
     * anything.
     */
    private McuDataKefeng mCmdToSend;

    /**
     * Number of checks in the current confirmation round; it is reset after the failure dialog and
     * in onStop.
     */
    private int mCheckTime;

    public static final String EXTRA_DEV_VO = "extra.dev.vo";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mode_list;
    }

    @Override
    protected void setupData() {
        // Without a device or its data, both modes stay null, so the list is empty and no row is
        // preselected.
        mDevVo = (DevVo<McuDataKefeng>) getIntent().getSerializableExtra(EXTRA_DEV_VO);
        if (mDevVo != null && mDevVo.data != null) {
            mWaterHeaterMode = mDevVo.data.getWaterHeaterMode();
            mCustomHeaterMode = mDevVo.data.getCustomHeaterMode();
        }
    }

    @Override
    protected void initView() {
        rvModeList.setHasFixedSize(true);
        rvModeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        modeAdapter = new SubModeAdapter();
        modeAdapter.setModes(getModeList());
        modeAdapter.setListener(this);

        // The index is applied only when a mode is known and is not negative, so WATER_NONE leaves
        // the list with no selection.
        int curIndex = findChooseIndex();
        if (mWaterHeaterMode != null && curIndex >= 0) {
            modeAdapter.setCurChooseIndex(curIndex);
        }

        rvModeList.setAdapter(modeAdapter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCheckTime = 0;
    }

    /**
     * Maps the current mode to its row in the list built by getModeList. For example,
     * HEATER_ECONOMY gives 3, the ECONOMY row after NO_TIMER, BUSINESS_1 and BUSINESS_2.
     * WATER_COMFORT gives 1, its place in the two-row water list. Modes not named, and a null mode
     * object, give row 0.
     */
    private int findChooseIndex() {
        int i = 0;
        if (mWaterHeaterMode != null) {
            switch (mWaterHeaterMode.mode) {
                case WATER_NONE:
                    i = -1;
                    break;
                case HEATER_BUSINESS_1:
                case WATER_COMFORT:
                    i = 1;
                    break;
                case HEATER_BUSINESS_2:
                    i = 2;
                    break;
                case HEATER_ECONOMY:
                    i = 3;
                    break;
                case HEATER_CUSTOM:
                    i = 4;
                    break;
                default:
                    break;
            }
        }
        return i;
    }

    /**
     * Heater devices get five rows and water devices two, in the order findChooseIndex assumes.
     * Anything else yields an empty list.
     */
    private List<SubMode> getModeList() {
        List<SubMode> modes = new ArrayList<SubMode>();
        if (mWaterHeaterMode != null) {
            if (mWaterHeaterMode.isHeaterMode()) {
                modes.add(new SubMode(SubMode.Type.NO_TIMER));
                modes.add(new SubMode(SubMode.Type.BUSINESS_1));
                modes.add(new SubMode(SubMode.Type.BUSINESS_2));
                modes.add(new SubMode(SubMode.Type.ECONOMY));
                modes.add(new SubMode(SubMode.Type.CUSTOM));
            } else if (mWaterHeaterMode.isWaterMode()) {
                modes.add(new SubMode(SubMode.Type.WATER_NORMAL));
                modes.add(new SubMode(SubMode.Type.WATER_COMFORT));
            }
        }
        return modes;
    }

    /**
     * Builds a fresh command carrying only the chosen water heater mode and records it as the
     * target. Nothing is sent until back is pressed, and a later choice replaces an earlier one.
     */
    @Override
    public void onItemChoose(int index, SubMode mode) {
        if (mode != null && mode.getType() != null) {
            mCmdToSend = new McuDataKefeng();
            mCmdToSend.waterHeaterMode = new WaterHeaterMode();

            switch (mode.getType()) {
                case NO_TIMER:
                    mCmdToSend.waterHeaterMode.mode = WaterHeaterMode.Mode.HEATER_NONE;
                    break;
                case BUSINESS_1:
                    mCmdToSend.waterHeaterMode.mode = WaterHeaterMode.Mode.HEATER_BUSINESS_1;
                    break;
                case BUSINESS_2:
                    mCmdToSend.waterHeaterMode.mode = WaterHeaterMode.Mode.HEATER_BUSINESS_2;
                    break;
                case ECONOMY:
                    mCmdToSend.waterHeaterMode.mode = WaterHeaterMode.Mode.HEATER_ECONOMY;
                    break;
                case CUSTOM:
                    mCmdToSend.waterHeaterMode.mode = WaterHeaterMode.Mode.HEATER_CUSTOM;
                    break;
                case WATER_NORMAL:
                    mCmdToSend.waterHeaterMode.mode = WaterHeaterMode.Mode.WATER_NORMAL;
                    break;
                case WATER_COMFORT:
                    mCmdToSend.waterHeaterMode.mode = WaterHeaterMode.Mode.WATER_COMFORT;
                    break;
                default:
                    break;
            }

            mTargetMode = mCmdToSend.waterHeaterMode.mode;
        }
    }

    /**
     * Hands the row and the current custom schedule to the detail screen, together with the
     * device, so it can edit them and report back.
     */
    @Override
    public void onItemEnter(int index, SubMode mode) {
        Intent i = new Intent();
        mode.setCustomHeaterMode(mCustomHeaterMode);
        i.putExtra(ModeDetailActivity.EXTRA_SUB_MODE, mode);
        i.putExtra(EXTRA_DEV_VO, mDevVo);
        i.setClass(this, ModeDetailActivity.class);
        startActivityForResult(i, REQUEST_CODE);
    }

    /**
     * With a pending choice, back sends the command and starts confirmation instead of closing.
     * The screen then closes only from the success, cancel or retry paths.
     */
    @Override
    public void onBackPressed() {
        if (mCmdToSend != null) {
            PublicUtil.doSendCommand(this, mDevVo, mCmdToSend);
            checkIsSuccess();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The detail screen returns updated device and custom mode objects. Both are taken only on
     * RESULT_OK with data, so a cancelled detail screen keeps the cached values.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE &&
                resultCode == Activity.RESULT_OK &&
                data != null) {
            mDevVo = (DevVo<McuDataKefeng>) data.getSerializableExtra(EXTRA_DEV_VO);
            mCustomHeaterMode = (CustomHeaterMode) data.getSerializableExtra(ModeDetailActivity.EXTRA_CUSTOM_MODE);
        }
    }

    /**
     * Each call counts one check. Mismatches reschedule it every 500 ms. For example, five fetches
     * that each report the old mode bring the counter to 5, and the sixth call shows the retry
     * dialog instead of fetching again.
     */
    private void checkIsSuccess() {
        mCheckTime++;
        if (mCheckTime > 5) {
            //多次查询后依旧没有收到期望的模式
            DialogUtils.showDialog(ModeListActivity.this,
                    "设置失败，请重试",
                    null,
                    "重试",
                    "取消",
                    new Runnable() {
                        @Override
                        public void run() {
                            PublicUtil.doSendCommand(ModeListActivity.this, mDevVo, mCmdToSend);
                            checkIsSuccess();
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    },
                    1);
            // Resetting here lets a retry from the dialog start a new round of up to five checks.
            mCheckTime = 0;
        } else {
            // Without a network the check stops here and offers the same retry or cancel choice
            // without counting further.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                DialogUtils.showDialog(ModeListActivity.this,
                        "设置失败，请重试",
                        null,
                        "重试",
                        "取消",
                        new Runnable() {
                            @Override
                            public void run() {
                                PublicUtil.doSendCommand(ModeListActivity.this, mDevVo, mCmdToSend);
                                checkIsSuccess();
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        },
                        1);
                return;
            }

            DevJo devGet = new DevJo();
            devGet.device_id = mDevVo.id;

            // Fetches the device's current state by its id, then compares the reported mode with
            // mTargetMode.
            HttpAgent.getDevInfo(this, devGet, R.string.loading_sync, new HttpResp.HttpRespListener() {
                @Override
                public void onGotResp(HttpResp resp) {
                    if (resp.success) {
                        DevJo devJo = (DevJo) resp.extras.get(HttpAgent.EXTRA_RESP_DEV_JO);
                        // The cached device is replaced with the fetched one, so a later resend or
                        // retry uses the latest state.
                        mDevVo = new DevVo<McuDataKefeng>(devJo);
                        if (mDevVo.data != null &&
                                mDevVo.data.getWaterHeaterMode() != null &&
                                mDevVo.data.getWaterHeaterMode().mode == mTargetMode) {
                            DialogUtils.showDialog(ModeListActivity.this, "设置成功", true);
                            // Waits 500 ms after the success dialog before finishing, so the
                            // message is visible first.
                            new Handler(getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 500);
                        } else {
                            // On a mismatch, or missing data, polling continues after 500 ms
                            // through checkIsSuccess, which also advances the counter.
                            new Handler(getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkIsSuccess();
                                }
                            }, 500);
                        }
                    } else {
                        // A failed request ends this round. Retry resends the command and restarts
                        // checking, and cancel finishes the screen.
                        DialogUtils.showDialog(ModeListActivity.this,
                                "设置失败，请重试",
                                null,
                                "重试",
                                "取消",
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        PublicUtil.doSendCommand(ModeListActivity.this, mDevVo, mCmdToSend);
                                        checkIsSuccess();
                                    }
                                },
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                },
                                1);
                    }
                }
            });
        }
    }
}
