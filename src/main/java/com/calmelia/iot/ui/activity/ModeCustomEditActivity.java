/*
 * Edits one custom heating period. It reads the period's index, on/off state, temperature and the
 * allowed temperature range from the intent, then shows a toggle and a picker over that range. The
 * chosen values go back to the caller with RESULT_PERIOD when back is pressed.
 */
package com.calmelia.iot.ui.activity;

import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;

public class ModeCustomEditActivity extends BaseActivity {

    public static final int RESULT_PERIOD = 0x11;

    public static final String EXTRA_CUSTOM_MODE_TEMP = "extra.custom.mode.temp";
    public static final String EXTRA_CUSTOM_MODE_OPEN = "extra.custom.mode.open";
    public static final String EXTRA_CUSTOM_HOUR_INDEX = "extra.custom.hour.index";
    public static final String EXTRA_TEMPERATURE_MIN = "extra.temp.min";
    public static final String EXTRA_TEMPERATURE_MAX = "extra.temp.max";

    @Bind(R.id.tb_mode_open)
    ToggleButton mTbModeOpen;
    @Bind(R.id.rl_mode_open)
    RelativeLayout mRlModeOpen;
    @Bind(R.id.tv_temperature)
    TextView mTvTemperature;
    @Bind(R.id.rl_temperature)
    RelativeLayout mRlTemperature;

    /**
     * Stays -1 until the caller sends a temperature or the picker sets one; initView and
     * onBackPressed treat any value of 0 or less as not set.
     */
    private int mModeTemp = -1;
    private boolean mModeOpen;
    private int mCustomPeriodIndex;
    private int mTempMax;
    private int mTempMin;

    private OptionsPickerView<Integer> pwTemp;
    private ArrayList<Integer> temperatureList;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mode_custom_edit;
    }

    @Override
    protected void setupData() {
        // With no extras, the index is -1 (a new period) and the range is 30 to 60.
        mCustomPeriodIndex = getIntent().getIntExtra(EXTRA_CUSTOM_HOUR_INDEX, -1);
        mTempMax = getIntent().getIntExtra(EXTRA_TEMPERATURE_MAX, 60);
        mTempMin = getIntent().getIntExtra(EXTRA_TEMPERATURE_MIN, 30);

        mModeOpen = getIntent().getBooleanExtra(EXTRA_CUSTOM_MODE_OPEN, false);
        mModeTemp = getIntent().getIntExtra(EXTRA_CUSTOM_MODE_TEMP, -1);
    }

    @Override
    protected void initView() {


        // A missing or non-positive temperature shows the placeholder instead of a number.
        if (mModeTemp > 0) {
            mTvTemperature.setText(mModeTemp + "℃");
        } else {
            mTvTemperature.setText("-- ℃");
        }

        if (mModeOpen) {
            mTbModeOpen.setToggleOn();
        } else {
            mTbModeOpen.setToggleOff();
        }

        mTbModeOpen.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                mModeOpen = on;
            }
        });

        pwTemp = new OptionsPickerView<>(this);
        temperatureList = new ArrayList<>();
        // Inclusive range: 30 to 60 gives 31 entries. A minimum above the maximum leaves the
        // picker empty.
        for (int i = mTempMin; i <= mTempMax; i++) {
            temperatureList.add(i);
        }
        pwTemp.setPicker(temperatureList);
        pwTemp.setLabels("℃");
        // The picker always opens on the first entry, the minimum, whatever the current
        // temperature is.
        pwTemp.setSelectOptions(0);
        pwTemp.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The option index maps back by offset from the minimum: option 5 with a minimum
                // of 30 gives 35.
                mModeTemp = mTempMin + options1;
                mTvTemperature.setText(mModeTemp + "℃");
            }
        });
    }

    @OnClick(R.id.rl_temperature)
    void onTemperatureClick() {
        pwTemp.show();
    }

    @Override
    public void onBackPressed() {
        // Leaving is allowed when the period is off or has a temperature. An open period without a
        // temperature keeps the user here and shows a toast.
        if (!mTbModeOpen.isToggleOn() || mModeTemp > 0) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_CUSTOM_MODE_TEMP, mModeTemp);
            intent.putExtra(EXTRA_CUSTOM_MODE_OPEN, mModeOpen);
            intent.putExtra(EXTRA_CUSTOM_HOUR_INDEX, mCustomPeriodIndex);
            setResult(RESULT_PERIOD, intent);
            super.onBackPressed();
        } else {
            Toast.makeText(this, "请设置完所有数据", Toast.LENGTH_SHORT).show();
        }
    }
}
