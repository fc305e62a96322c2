/*
 * Shows and edits the user's notice settings: a filter notice toggle, a PM2.5 alarm toggle and the
 * alarm threshold picked from a fixed list. The user is loaded into mUser when the activity
 * starts, both from the value PersistClient returns at once and from its later response, and
 * updateView mirrors mUser into the toggles. The toggles and the threshold dialog change only
 * mUser. The three settings are sent to the server only when Back is pressed.
 */
package com.calmelia.iot.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iot.model.UserVo;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.entity.jo.UserJo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.persist.PersistClient;
import com.zcw.togglebutton.ToggleButton;

public class SettingManageActivity extends BaseActivity {


    @Bind(R.id.tb_filter)
    ToggleButton tbFilter;
    @Bind(R.id.tb_pm_alarm)
    ToggleButton tbPmAlarm;
    @Bind(R.id.rl_filter)
    RelativeLayout rlFilter;
    @Bind(R.id.rl_pm_alarm)
    RelativeLayout rlPmAlarm;
    @Bind(R.id.rl_pm_value)
    RelativeLayout rlPmValue;
    @Bind(R.id.tv_pm_value)
    TextView tvPmValue;

    /**
     * Twelve thresholds that serve both as the dialog items and as the list findPmValueIndex
     * searches.
     */
    private final String[] pm25Values = new String[]{"30", "40", "50", "60", "70", "80",
            "90", "100", "150", "200", "250", "300"};

    private UserVo mUser;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void setupData() {
        // Starts with an empty UserVo so the toggle callbacks and updateView have an object before
        // any user data arrives.
        mUser = new UserVo();
    }

    @Override
    protected void initView() {
        super.initView();
        tbFilter.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                mUser.noticeFilter = on;
            }
        });
        tbPmAlarm.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                mUser.noticePm = on;
                // Turning the alarm off shows "0" but keeps noticePmv, so turning it on again
                // shows the stored value if it is in the list.
                if (on){
                    rlPmValue.setVisibility(View.VISIBLE);
                    if (mUser.noticePmv != null && findPmValueIndex(mUser.noticePmv)>=0){
                        tvPmValue.setText(pm25Values[findPmValueIndex(mUser.noticePmv)]);
                    }else{
                        tvPmValue.setText("0");
                    }
                }else{
                    rlPmValue.setVisibility(View.GONE);
                    tvPmValue.setText("0");
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateDataAndView();
    }

    private void updateDataAndView() {
        // The returned UserJo is applied at once if not null, and the listener applies a later
        // response, so updateView can run twice.
        UserJo userJo = PersistClient.getUserJo(getApplicationContext(),
                0, new HttpResp.HttpRespListener() {
            @Override
            public void onGotResp(HttpResp resp) {
                if (resp.success) {//获取用户信息
                    UserJo jo = (UserJo) resp.extras.get(HttpAgent.EXTRA_RESP_USER_JO);
                    if (jo != null) {
                        mUser.fromJo(jo);
                    }
                    updateView();
                }
            }
        });
        if (userJo != null){
            mUser.fromJo(userJo);
        }
        updateView();
    }

    private void updateView() {
        // The null check skips all view updates when the fields have been cleared by unbind, such
        // as when the response arrives late.
        if (tbFilter != null) {
            if (mUser.noticeFilter){
                tbFilter.setToggleOn(true);
            }else{
                tbFilter.setToggleOff(true);
            }
            if (mUser.noticePm){
                tbPmAlarm.setToggleOn(true);
                rlPmValue.setVisibility(View.VISIBLE);
                // A stored value outside the list, e.g. "55", gives index -1 and is shown as "0".
                if (mUser.noticePmv != null && findPmValueIndex(mUser.noticePmv)>=0) {
                    tvPmValue.setText(pm25Values[findPmValueIndex(mUser.noticePmv)]);
                }else{
                    tvPmValue.setText("0");
                }
            }else{
                tbPmAlarm.setToggleOff(true);
                rlPmValue.setVisibility(View.GONE);
                tvPmValue.setText("0");
            }
        }
    }

    private int findPmValueIndex(String pmValue) {
        // Linear search by exact string: "50" returns 2, and anything not in the list returns -1.
        for (int i = 0; i < pm25Values.length; i++) {
            if (pm25Values[i].equals(pmValue)) {
                return i;
            }
        }
        return -1;
    }

    @OnClick(R.id.tv_pm_value)
    public void onPmClick() {
        AlertDialog.Builder ab;
        // The themed two-argument builder and THEME_HOLO_LIGHT exist only from Honeycomb on, so
        // older devices use the default builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ab = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        } else {
            ab = new AlertDialog.Builder(this);
        }
        ab.setTitle("提醒值").setItems(pm25Values, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the screen and mUser change here; the server sees the new value when Back
                // is pressed.
                tvPmValue.setText(pm25Values[which]);
                mUser.noticePmv = pm25Values[which];
            }
        }).show();
    }


    @Override
    public void onBackPressed() {
        // Only the three notice fields are copied into a fresh UserVo, so the update is built from
        // these values alone.
        UserVo userVo = new UserVo();
        userVo.noticeFilter = mUser.noticeFilter;
        userVo.noticePm = mUser.noticePm;
        userVo.noticePmv = mUser.noticePmv;
        // A null listener and no await mean the response is ignored and the activity closes right
        // away.
        HttpAgent.updateUserInfo(getApplicationContext(), userVo.toJo(), 0, null);
        super.onBackPressed();
    }
}
