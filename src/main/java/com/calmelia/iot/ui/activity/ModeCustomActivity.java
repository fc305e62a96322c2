/*
 * Shows a device's custom heating periods, parsed from the JSON attribute string of the device
 * object passed in the intent, lets the user switch periods on or off, and opens an editor for a
 * new or existing period. On back, the list is serialized again and compared with the stored
 * attribute. If they are equal the screen closes. Otherwise the new string is uploaded. After a
 * successful upload the periods are turned into a 24-hour on/off table and a packed temperature
 * table, sent to the device as a command, and the updated device object is returned as the result
 * before the screen finishes.
 */
package com.calmelia.iot.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iot.model.CustomPeriod;
import com.calmelia.iot.model.CustomPeriodList;
import com.calmelia.iot.model.DevVo;
import com.calmelia.iot.model.McuDataKefeng;
import com.calmelia.iot.model.mcu.CustomHeaterMode;
import com.calmelia.iot.ui.adapter.CustomPeriodAdapter;
import com.calmelia.iot.util.PublicUtil;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.util.DialogUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ModeCustomActivity extends BaseActivity implements CustomPeriodAdapter.OnItemListener {

    private static final String[] WEEK_DAY = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    public static final String EXTRA_DEV_VO = "extra.dev.vo";

    /**
     * One request code serves both the add and the edit launch of the editor.
     */
    private static final int REQUEST_CODE = 0x10;

    @Bind(R.id.tv_weak_day)
    TextView tvWeakDay;
    @Bind(R.id.rv_mode_list)
    RecyclerView rvModeList;
    @Bind(R.id.btn_add_period)
    Button btnAddPeriod;
    @Bind(R.id.rl_week_day)
    RelativeLayout rlWeekDay;


    private Gson mGson = new Gson();

    private DevVo<McuDataKefeng> mDevVo;

    private boolean[] mWeekDaySelect = new boolean[]{true, false, false, false, true, true, false};

    /**
     * Changed in place by onItemToggle and serialized by onBackPressed to decide whether anything
     * changed.
     */
    private List<CustomPeriod> mCustomPeriods;
    private CustomPeriodAdapter mPeriodAdapter;

    /**
     * Both are rebuilt by calcHourOpenTable: one on/off flag per hour of the day, and the
     * temperatures of the open hours in hour order.
     */
    private boolean[] mOpenTable;
    private byte[] mTempTable;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mode_custom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData must run first, because initList hands mCustomPeriods to the adapter.
        initData();
        initList();

    }

    private void initData() {
        // With no extra, mDevVo stays null and the list below stays empty.
        mDevVo = (DevVo<McuDataKefeng>) getIntent().getSerializableExtra(EXTRA_DEV_VO);

        mCustomPeriods = new ArrayList<>();

        if (mDevVo != null) {
            String attr = mDevVo.devAttr;

            CustomPeriodList list = null;

            // A malformed attribute throws and a null one makes Gson return null; either way list
            // stays null and the empty list above is kept.
            try {
                list = mGson.fromJson(attr, CustomPeriodList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (list != null) {
                mCustomPeriods = list.getCustomPeriods();
            }
        }
    }


    private void initList() {
        rvModeList.setHasFixedSize(true);
        // The custom manager sizes the list to all its rows rather than scrolling inside a fixed
        // height.
        final LinearLayoutManager layout = new WrapChildLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvModeList.setLayoutManager(layout);
        mPeriodAdapter = new CustomPeriodAdapter();
        mPeriodAdapter.setListener(this);
        mPeriodAdapter.setCustomPeriods(mCustomPeriods);
        rvModeList.setAdapter(mPeriodAdapter);
    }

    @OnClick(R.id.btn_add_period)
    void onAddPeriodClick() {
        Intent i = new Intent(this, ModeCustomEditActivity.class);

        // The range extras are sent only when the device data is present; otherwise the editor
        // falls back to its own defaults.
        if (mDevVo != null && mDevVo.data != null && mDevVo.data.waterHeaterMode != null) {
            int minTemp = mDevVo.data.waterHeaterMode.getMinTemperature();
            int maxTemp = mDevVo.data.waterHeaterMode.getMaxTemperature(mDevVo.data.getHeaterMode());
            i.putExtra(ModeCustomEditActivity.EXTRA_TEMPERATURE_MIN, minTemp);
            i.putExtra(ModeCustomEditActivity.EXTRA_TEMPERATURE_MAX, maxTemp);
        }
        startActivityForResult(i, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // The comparison is on the raw JSON strings, with null mapped to "" on both sides, so any
        // textual difference from the stored attribute counts as a change and causes an upload.
        CustomPeriodList periodList = new CustomPeriodList();
        periodList.setCustomPeriods(mCustomPeriods);
        String attrNew = mGson.toJson(periodList);
        if (attrNew == null) {
            attrNew = "";
        }
        if (mDevVo.devAttr == null) {
            mDevVo.devAttr = "";
        }
        if (attrNew.equals(mDevVo.devAttr)) {
            super.onBackPressed();
        } else {
            //数据发生变化了
            updateDevAttr(attrNew);
        }
    }

    private void updateDevAttr(final String attrNew) {
        // The local copy takes the new value only once the server has accepted it, so a rejected
        // change is sent again on the next back.
        final DevJo devUpdate = new DevJo();
        devUpdate.device_id = mDevVo.id;
        devUpdate.device_mac = mDevVo.mac;
        devUpdate.device_attr = attrNew;

        // HttpAgent is given a loading-text resource for the request; on failure the server's
        // message is shown and the screen stays open.
        HttpAgent.updateDevInfo(this, devUpdate, R.string.loading_sync, new HttpResp.HttpRespListener() {
            @Override
            public void onGotResp(HttpResp resp) {
                if (resp.success) {
                    mDevVo.devAttr = attrNew;
                    sendCmdAndCheck();
                } else {
                    DialogUtils.showDialog(ModeCustomActivity.this, resp.errMsg, false);
                }
            }
        });
    }

    /**
     * The tables must be built before the command is assembled; mDevVo already carries the new
     * attribute set in updateDevAttr.
     */
    private void sendCmdAndCheck() {

        calcHourOpenTable();

        McuDataKefeng mcuCmd = new McuDataKefeng();
        mcuCmd.customHeaterMode = new CustomHeaterMode();
        mcuCmd.customHeaterMode.setHourOpenTable(mOpenTable);
        mcuCmd.customHeaterMode.setTemperatureTable(mTempTable);

        /**
         * TODO 这里没有判断 发送命令 是否成功?
         */
        PublicUtil.doSendCommand(this, mDevVo, mcuCmd);

        // The result is set before the dialog, so the later finish returns RESULT_OK with the
        // updated device.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEV_VO, mDevVo);
        setResult(RESULT_OK, intent);

        // The dialog's callback waits a further 500 ms on the main looper before finishing.
        DialogUtils.showDialog(this, "同步成功", true, new Runnable() {
            @Override
            public void run() {
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            }
        });
    }

    /**
     * Hours must lie in 0..23, or the array indexing throws. Later periods overwrite earlier ones
     * on shared hours. If mCustomPeriods is null, mOpenTable is all false and mTempTable keeps its
     * previous value.
     */
    private void calcHourOpenTable() {
        mOpenTable = new boolean[24];
        byte[] temp24Table = new byte[24];
        if (this.mCustomPeriods != null) {
            for (int i = 0; i < this.mCustomPeriods.size(); i++) {
                CustomPeriod period = mCustomPeriods.get(i);
                if (period != null && period.isOpen()) {
                    int startHour = period.getStartHour();
                    int endHour = period.getEndHour();
                    // Same-day range, end inclusive: 8 to 10 sets hours 8, 9 and 10.
                    if (startHour <= endHour) {
                        for (int h = startHour; h < endHour + 1; h++) {
                            mOpenTable[h] = true;
                            temp24Table[h] = (byte) period.getTemperature();
                        }
                    } else {
                        // Start after end wraps past midnight: 22 to 2 sets hours 22, 23, 0, 1 and
                        // 2.
                        for (int h = 0; h < 24; h++) {
                            if (h <= endHour || h >= startHour) {
                                mOpenTable[h] = true;
                                temp24Table[h] = (byte) period.getTemperature();
                            }
                        }
                    }
                }
            }

            // Example: periods 8–10 at 45 and 22–2 at 50 give open hours 0, 1, 2, 8, 9, 10, 22 and
            // 23, so numHour is 8.
            int numHour = 0;
            for (int h = 0; h < 24; h++) {
                if (mOpenTable[h]) {
                    numHour++;
                }
            }
            mTempTable = new byte[numHour];
            int index = 0;

            // This fills the packed table in hour order with each nonzero hourly temperature; with
            // the example above it gives 50, 50, 50, 45, 45, 45, 50, 50.
            for (int h = 0; h < 24; h++) {
                if (temp24Table[h] > 0) {
                    mTempTable[index++] = temp24Table[h];
                }
            }
        }
    }

    @Override
    public void onItemClick(int index, CustomPeriod period) {
        Intent i = new Intent(this, ModeCustomEditActivity.class);

        if (mDevVo != null && mDevVo.data != null && mDevVo.data.waterHeaterMode != null) {
            int minTemp = mDevVo.data.waterHeaterMode.getMinTemperature();
            int maxTemp = mDevVo.data.waterHeaterMode.getMaxTemperature(mDevVo.data.getHeaterMode());
            i.putExtra(ModeCustomEditActivity.EXTRA_TEMPERATURE_MIN, minTemp);
            i.putExtra(ModeCustomEditActivity.EXTRA_TEMPERATURE_MAX, maxTemp);
        }

        // The period's index goes out with its values, so the editor can send it back alongside
        // the edited values.
        i.putExtra(ModeCustomEditActivity.EXTRA_CUSTOM_MODE_TEMP, period.getTemperature());
        i.putExtra(ModeCustomEditActivity.EXTRA_CUSTOM_MODE_OPEN, period.isOpen());
        i.putExtra(ModeCustomEditActivity.EXTRA_CUSTOM_HOUR_INDEX, index);
        startActivityForResult(i, REQUEST_CODE);
    }

    @Override
    public void onItemDelete(int index, CustomPeriod period) {

    }

    @Override
    public void onItemToggle(int index, boolean toggle) {
        // An index past the end of the list is ignored; a toggle changes only memory until back is
        // pressed.
        if (mCustomPeriods != null && mCustomPeriods.size() > index) {
            CustomPeriod period = mCustomPeriods.get(index);
            if (period != null) {
                period.setOpen(toggle);
            }
        }
    }

    /**
     * Makes the list as tall as all its rows by measuring the first row and multiplying by the
     * item count. This assumes every row has the same height: three rows of 120 px measure 360 px.
     * The width is taken straight from the width spec.
     */
    private class WrapChildLinearLayoutManager extends LinearLayoutManager {

        public WrapChildLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            try {
                // On an empty list this throws. The exception is caught, and the default
                // measurement is used in that case.
                final View child = recycler.getViewForPosition(0);
                if (child != null) {
                    measureChild(child, widthSpec, heightSpec);
                    int measuredWidth = View.MeasureSpec.getSize(widthSpec);
                    int measuredHeight = child.getMeasuredHeight() * getItemCount();
                    setMeasuredDimension(measuredWidth, measuredHeight);
                }
            } catch (Exception e) {
                e.printStackTrace();
                super.onMeasure(recycler, state, widthSpec, heightSpec);
            }
        }
    }
}
