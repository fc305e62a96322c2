/*
 * Shows one heating mode's 24-hour schedule in a six-column grid, lets the user edit a single hour
 * of a custom mode, and on back sends the edited mode to the device and polls until the device
 * reports it. initData reads mSubMode and mDevVo from the intent before the grid and header are
 * built. Hour taps reach onItemSelect and fill the mCur fields that onEditClick passes to
 * ModeCustomEditActivity. onActivityResult merges the returned hour into mCustomHeaterMode's open
 * and temperature tables. onBackPressed compares the result with the mode the screen opened with
 * before sendCmdAndCheck and checkIsSuccess run their retry loop.
 */
package com.calmelia.iot.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iot.model.DevVo;
import com.calmelia.iot.model.McuDataKefeng;
import com.calmelia.iot.model.SubMode;
import com.calmelia.iot.model.mcu.CustomHeaterMode;
import com.calmelia.iot.ui.adapter.HourCircleAdapter;
import com.calmelia.iot.ui.widget.CustomToolbar;
import com.calmelia.iot.util.PublicUtil;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.util.DialogUtils;
import com.calmelia.iotsdk.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @Description:模式详情 包括模式名称 模式定时任务
 */
public class ModeDetailActivity extends BaseActivity implements HourCircleAdapter.OnItemClickListener {

    @Bind(R.id.rv_time_table)
    RecyclerView  mRvTimeTable;
    @Bind(R.id.toolbar_mode)
    CustomToolbar toolbarMode;
    @Bind(R.id.ll_hint)
    LinearLayout  mLlHint;
    @Bind(R.id.rl_mode_edit)
    RelativeLayout mRlModeEdit;
    @Bind(R.id.tv_mode_time)
    TextView mTvModeTime;
    @Bind(R.id.tv_mode_temp)
    TextView mTvModeTemp;
    @Bind(R.id.tv_mode_open)
    TextView mTvModeOpen;

    /**
     * 模式对象
     */
    private SubMode             mSubMode;
    private HourCircleAdapter   mHourAdapter;
    //传递过来的设备对象
    private DevVo<McuDataKefeng> mDevVo;
    /**
     * Working copy of the custom mode that onActivityResult edits and sendCmdAndCheck sends; it is
     * created empty on the first edit if the device data had none.
     */
    private CustomHeaterMode     mCustomHeaterMode;
    /**
     * One open flag per hour, index 0 to 23, shown by the hour grid.
     */
    private List<Boolean> mTimeTable;

    /**
     * Keys for the SubMode and DevVo read from the launching intent; EXTRA_DEV_VO and
     * EXTRA_CUSTOM_MODE also carry the result after a confirmed sync.
     */
    public static final String EXTRA_SUB_MODE = "extra.sub.mode";
    public static final String EXTRA_DEV_VO = "extra.dev.vo";
    public static final String EXTRA_CUSTOM_MODE = "extra.custom.mode";
    //设定时间的时候传递的索引
    //编辑时间的点击索引 获取对应位置的温度
    private int mCurIndex;
    /**
     * Open state and temperature of the selected hour, sent to the edit screen; mCurTemp changes
     * only when a positive temperature is known, so an hour without one keeps the previous value.
     */
    private boolean mCurOpen;
    private int mCurTemp;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mode_time_table;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first, because the grid and the header both read mSubMode and
        // mTimeTable.
        initData();
        initRecyclerView();
        initSubModeView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        mSubMode = getIntent().getParcelableExtra(EXTRA_SUB_MODE);
        mDevVo = (DevVo<McuDataKefeng>) getIntent().getSerializableExtra(EXTRA_DEV_VO);
        if (mDevVo != null&&mDevVo.data!=null) {
            //获取初始设备模式 修改完后需要进行对比
            mCustomHeaterMode = mDevVo.data.getCustomHeaterMode();
        }
        // Default of 24 closed hours, used only when no SubMode was passed; a passed SubMode
        // replaces it with its own table.
        mTimeTable = new ArrayList<>();
        for (int i=0;i<24;i++){
            mTimeTable.add(false);
        }
        if (mSubMode!=null){
            mTimeTable = mSubMode.getTimeTable();
        }

    }

    private void initSubModeView() {
        // mSubMode is used here without a null check, so the launching intent must carry
        // EXTRA_SUB_MODE.
        if (!TextUtils.isEmpty(mSubMode.getName())) {
            toolbarMode.setTitle(mSubMode.getName());
        }
        // Only custom modes can be edited, so they show the edit row; built-in modes show the hint
        // instead.
        if (mSubMode.isCustom()) {
            mRlModeEdit.setVisibility(View.VISIBLE);
            mLlHint.setVisibility(View.GONE);
        } else {
            mRlModeEdit.setVisibility(View.GONE);
            mLlHint.setVisibility(View.VISIBLE);
        }

    }

    private void initRecyclerView() {
        mRvTimeTable.setHasFixedSize(true);
        // Six columns lay the 24 hours out as four rows.
        mRvTimeTable.setLayoutManager(new WrapChildGridLayoutManager(this, 6));
        mHourAdapter = new HourCircleAdapter();
        mHourAdapter.setTimeTable(mTimeTable);
        mHourAdapter.setDefaultSelectIndex(0);
        // Hours can be tapped only for a custom mode; with no SubMode the grid is read-only.
        mHourAdapter.setCanItemClick(mSubMode!=null?mSubMode.isCustom():false);
        mHourAdapter.setListener(this);
        mRvTimeTable.setAdapter(mHourAdapter);
    }

    @Override
    public void onItemSelect(int index,boolean isSelect) {
        // The index and open state are stored so that onEditClick can hand them to the edit
        // screen.
        mTvModeTime.setText(index+"时");
        mCurIndex = index;
        mCurOpen = isSelect;
        //显示选中时分点的温度和开关状态
        updateView(index,isSelect);
    }

    private void updateView(int index,boolean open) {
        // The temperature comes from the custom mode in the current mDevVo, which checkIsSuccess
        // may replace; if there is no custom mode, neither text view changes.
        CustomHeaterMode customHeaterMode = null;
        if (mDevVo.data!=null){
            customHeaterMode = mDevVo.data.getCustomHeaterMode();
        }
        if (customHeaterMode!=null){
            int result = customHeaterMode.getTempWithHour(index);
            // A zero or negative temperature counts as unset and shows a placeholder.
            if (result>0){
                mTvModeTemp.setText(result+"℃");
                mCurTemp = result;
            }else{
                mTvModeTemp.setText("-- ℃");
            }
            mTvModeOpen.setText(open?"已开启":"已关闭");
        }

    }

    @OnClick(R.id.rl_mode_edit)
    public void onEditClick(){
        Intent i = new Intent(this,ModeCustomEditActivity.class);
        // Temperature bounds and the selected hour are added only when the water heater mode is
        // known; the maximum depends on the device's current heater mode.
        if (mDevVo != null&&mDevVo.data!=null&&mDevVo.data.waterHeaterMode != null) {
            int min = mDevVo.data.waterHeaterMode.getMinTemperature();
            int max = mDevVo.data.waterHeaterMode.getMaxTemperature(mDevVo.data.getHeaterMode());
            i.putExtra(ModeCustomEditActivity.EXTRA_TEMPERATURE_MIN, min);
            i.putExtra(ModeCustomEditActivity.EXTRA_TEMPERATURE_MAX, max);
            i.putExtra(ModeCustomEditActivity.EXTRA_CUSTOM_MODE_OPEN,mCurOpen);
            i.putExtra(ModeCustomEditActivity.EXTRA_CUSTOM_MODE_TEMP,mCurTemp);
            i.putExtra(ModeCustomEditActivity.EXTRA_CUSTOM_HOUR_INDEX,mCurIndex);
        }
        startActivityForResult(i,REQUEST_CODE);
    }

    /**
     * Marks results coming back from ModeCustomEditActivity.
     */
    private static final int REQUEST_CODE = 0x10;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //编辑具体时分点后 获取当前时分点数据传递回来  数据结构需要特殊处理
        if (requestCode==REQUEST_CODE&&data!=null){
            if (mCustomHeaterMode ==null){
                mCustomHeaterMode = new CustomHeaterMode();
            }
            int index = data.getIntExtra(ModeCustomEditActivity.EXTRA_CUSTOM_HOUR_INDEX,-1);
            boolean open = data.getBooleanExtra(ModeCustomEditActivity.EXTRA_CUSTOM_MODE_OPEN,false);
            int temp = data.getIntExtra(ModeCustomEditActivity.EXTRA_CUSTOM_MODE_TEMP,-1);
            // Hours outside 0 to 23, including the -1 default for a missing extra, are ignored.
            if (index>=0&&index<24){
                // A missing or short open table is replaced by 24 closed hours before the flag is
                // set.
                if (mCustomHeaterMode.getHourOpenTable()==null||mCustomHeaterMode.getHourOpenTable().length<24){
                    mCustomHeaterMode.setHourOpenTable(new boolean[24]);
                }
                // Looked up before the open flag changes, so it points at the hour's old slot in
                // the temperature table.
                int oldIndex = mCustomHeaterMode.findTempIndexWithHour(index);
                mCustomHeaterMode.getHourOpenTable()[index] = open;
                // 关闭的时段从温度表中去掉它的温度
                byte[] tempTable = mCustomHeaterMode.getTemperatureTable();
                // Closing an hour that had a slot removes that byte, for example [50,60,70] with
                // oldIndex 1 becomes [50,70].
                if (!open&&oldIndex>=0&&tempTable!=null&&oldIndex<tempTable.length){
                    byte[] shorter = new byte[tempTable.length-1];
                    System.arraycopy(tempTable, 0, shorter, 0, oldIndex);
                    System.arraycopy(tempTable, oldIndex+1, shorter, oldIndex, shorter.length-oldIndex);
                    mCustomHeaterMode.setTemperatureTable(shorter);
                }
                // Looked up again after the change, so the hour's new slot is used for the write
                // below.
                int i = mCustomHeaterMode.findTempIndexWithHour(index);
                int length =  mCustomHeaterMode.calcTempTableLength();
                // Grows the temperature table when it holds fewer slots than calcTempTableLength
                // requires. For example, with hours 2 and 5 open and [50,60], opening hour 3 at 55
                // gives openLength 1 and, if the length is three, [50,55,60].
                if (mCustomHeaterMode.getTemperatureTable()==null||mCustomHeaterMode.getTemperatureTable().length<length){
                    if (mCustomHeaterMode.getTemperatureTable()==null){
                        // A fresh table starts as zeros; the write below fills this hour's slot if
                        // i is in range.
                        mCustomHeaterMode.setTemperatureTable(new byte[length]);
                    }else{
                        byte[] tmperatureTemp = mCustomHeaterMode.getTemperatureTable();
                        byte[] temp1 = new byte[length];
                        int openLength = 0;
                        boolean[] array = mCustomHeaterMode.getHourOpenTable();
                        for (int z=0;z<index;z++){
                            if (array[z]){
                                openLength++;
                            }
                        }
                        System.arraycopy(tmperatureTemp, 0, temp1, 0, openLength);
                        temp1[openLength] = (byte) temp;
                        System.arraycopy(tmperatureTemp, openLength, temp1, openLength + 1, tmperatureTemp.length - openLength);
                        mCustomHeaterMode.setTemperatureTable(temp1);
                    }
                }
                // Also covers a table that is already long enough, where only the value of the
                // hour's slot changes.
                if (i>=0&&i<length) {
                    mCustomHeaterMode.getTemperatureTable()[i] = (byte) temp;
                }
                // Shows the result the same way updateView does and keeps mCurTemp for the next
                // edit.
                if (temp>0){
                    mTvModeTemp.setText(temp+"℃");
                    mCurTemp = temp;
                }else{
                    mTvModeTemp.setText("-- ℃");
                }
                mCurOpen = open;
                mTvModeOpen.setText(open?"已开启":"已关闭");
                // Updates the grid and keeps the edited hour selected.
                if (mTimeTable!=null&&mTimeTable.size()>index){
                    mTimeTable.set(index,open);
                    mHourAdapter.setDefaultSelectIndex(mCurIndex);
                    mHourAdapter.notifyDataSetChanged();
                }

            }

        }

    }

    @Override
    public void onBackPressed() {
        /**
         * 1.修改了发送指令
         * 2.查询最新数据 对比发送的数据是否一致 一致finish
         */
        //判断是否执行过修改  自定义模式是否切换
        CustomHeaterMode modeOld = null;
        if (mSubMode!=null){
            modeOld = mSubMode.getCustomHeaterMode();
        }
        CustomHeaterMode modeNew = null;
        if (mDevVo.data!=null){
            modeNew = mDevVo.data.getCustomHeaterMode();
        }
        // Edits made with no custom mode in the device data are held in a new object of their own.
        if (modeNew==null){
            modeNew = mCustomHeaterMode;
        }
        // Leaves at once for a built-in mode, when neither mode exists, or when they are equal;
        // only a changed custom mode is sent.
        if ((mSubMode!=null&&!mSubMode.isCustom())||(modeNew==null&&modeOld==null)||(modeNew!=null&&modeOld!=null&&(modeNew.equals(modeOld)))){
            super.onBackPressed();
            return;
        }
        // Back navigation waits for the sync; the activity finishes from the sync dialogs instead.
        sendCmdAndCheck();
    }

    /**
     * Mode last sent, compared against each polled copy of the device data.
     */
    private CustomHeaterMode mTargetMode;
    private void sendCmdAndCheck(){
        //发送模式指令
        McuDataKefeng mcuCmd = new McuDataKefeng();
        // The command object carries only the custom mode.
        mcuCmd.customHeaterMode = mCustomHeaterMode;
        mTargetMode = mCustomHeaterMode;
        PublicUtil.doSendCommand(ModeDetailActivity.this, mDevVo, mcuCmd);
        // Polling starts right after the send.
        checkIsSuccess();
    }

    /**
     * Joins the values with " : " before each one, for example {1,2} gives " : 1 : 2".
     */
    private String arrayToString(byte[] array){
        String temp = "";
        for (int i =0;i<array.length;i++){
            temp +=" : "+array[i];
        }
        return temp;
    }

    /**
     * Same format as arrayToString, for boolean arrays.
     */
    private String arrayboolToString(boolean[] array){
        String temp = "";
        for (int i =0;i<array.length;i++){
            temp +=" : "+array[i];
        }
        return temp;
    }

    /**
     * Polls since the last limit dialog; it is reset only when that dialog is shown.
     */
    private int mCheckTime = 0;
    private void checkIsSuccess() {
        //查询设备详情 获取模式数据 对比设置的模式是否一致
        mCheckTime++;
        //如果超过五次提示 发送失败
        if (mCheckTime>5){
            // The sixth call shows this dialog; Retry sends again and polling restarts from a
            // zeroed counter.
            DialogUtils.showDialog(ModeDetailActivity.this, "设置失败，请重试", null, "重试",
                    "取消", new Runnable() {
                        @Override
                        public void run() {
                            //发送模式
                            sendCmdAndCheck();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1);
            mCheckTime = 0;
            return;
        }
        // Without a network the counter is not reset, so earlier polls still count toward the
        // limit.
        if (!NetworkUtils.isNetworkAvailable(ModeDetailActivity.this)) {
            DialogUtils.showDialog(ModeDetailActivity.this, "设置失败，请重试", null, "重试",
                    "取消", new Runnable() {
                        @Override
                        public void run() {
                            //发送模式
                            sendCmdAndCheck();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1);
            return;
        } else {
            DevJo devGet = new DevJo();
            // Device details are requested by the id of the DevVo in use.
            devGet.device_id = mDevVo.id;
            HttpAgent.getDevInfo(this, devGet, R.string.loading_sync, new HttpResp.HttpRespListener() {
                @Override
                public void onGotResp(HttpResp resp) {
                    if (resp.success) {
                        DevJo devJo = (DevJo) resp.extras.get(HttpAgent.EXTRA_RESP_DEV_JO);
                        // Replaces mDevVo with the server's copy, so later comparisons and the
                        // result use fresh data.
                        mDevVo = new DevVo<>(devJo);
                        boolean isSame = false;
                        // Matching relies on CustomHeaterMode.equals with the mode that was sent.
                        if (mDevVo.data!=null&&mDevVo.data.getCustomHeaterMode()!=null&&mDevVo.data.getCustomHeaterMode().equals(mTargetMode)) {
                            isSame = true;
                        }
                        if (isSame) {
                            //模式同步成功  回传给mSubMode
                            mSubMode.setCustomHeaterMode(mTargetMode);
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_CUSTOM_MODE, mTargetMode);
                            intent.putExtra(EXTRA_DEV_VO, mDevVo);
                            // The result carries the confirmed mode and the refreshed DevVo for
                            // the caller.
                            setResult(RESULT_OK, intent);
                            DialogUtils.showDialog(ModeDetailActivity.this, "同步成功",  true, new Runnable() {
                                @Override
                                public void run() {
                                    // Finishes 500 ms after the success dialog's action runs.
                                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            //设置成功
                                            finish();
                                        }
                                    }, 500);
                                }
                            });
                        } else {
                            //模式值不一致 延迟后再次查询
                            new Handler(getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkIsSuccess();
                                }
                            }, 500);

                        }
                    } else {
                        //查询详情失败  提示设置失败
                        DialogUtils.showDialog(ModeDetailActivity.this, "设置失败，请重试", null, "重试",
                                "取消", new Runnable() {
                                    @Override
                                    public void run() {
                                        // Retry sends again without resetting mCheckTime.
                                        sendCmdAndCheck();
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1);
                    }
                }
            });
        }
    }


    /**
     * Grid layout manager that sizes the list to fit all rows, using the first item's height for
     * every row.
     */
    private class WrapChildGridLayoutManager extends GridLayoutManager {

        public WrapChildGridLayoutManager(Context context,  int spanCount) {
            super(context, spanCount);

        }

        /**
         * 按第一个子项的高度和行数测量整体高度
         */
        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            try {
                //利用child 计算宽和高
                View child = recycler.getViewForPosition(0);
                if(child != null){
                    measureChild(child, widthSpec, heightSpec);
                    int measureWidth = View.MeasureSpec.getSize(widthSpec);
                    int size = getItemCount();//总的Item数
                    int row = (size - 1) / getSpanCount() + 1;//行
                    int measureHeight = child.getMeasuredHeight()*row;
                    setMeasuredDimension(measureWidth, measureHeight);
                }

            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }


}
