/*
 * Runs the device-adding flow in one fragment container: Wi-Fi credential input, a hint page, a
 * smartlink progress page or an error page, then SN input and finally a device-detail editor. Each
 * fragment reports back through its Listener interface. The activity answers by replacing the
 * fragment in fl_content, pushing a back-stack entry named by the same tag, recolouring the step
 * labels and recording the tag in curPage. curPage decides what onBackPressed does and is written
 * out in saveData and read back in restoreData. After smartlink succeeds, two chained HTTP calls
 * (bind, then update device info) must both succeed before SN input opens, and the resulting DevJo
 * is kept in mDevJo for the later steps.
 */
package com.calmelia.iot.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iot.model.DevVo;
import com.calmelia.iot.ui.fragment.CitySelectFragment;
import com.calmelia.iot.ui.fragment.EditDevDetailNewFragment;
import com.calmelia.iot.ui.fragment.SmartlinkErrorFragment;
import com.calmelia.iot.ui.fragment.SmartlinkHintFragment;
import com.calmelia.iot.ui.fragment.SmartlinkInputFragment;
import com.calmelia.iot.ui.fragment.SmartlinkProgressFragment;
import com.calmelia.iot.ui.fragment.SnInputFragment;
import com.calmelia.iot.util.Constants;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.entity.po.LocationPo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.persist.PersistClient;
import com.calmelia.iotsdk.util.DialogUtils;

/**
 * 使用设备SN的添加
 */
public class BindDeviceWithSnActivity extends BaseActivity implements
        SmartlinkInputFragment.Listener, SmartlinkHintFragment.Listener, SmartlinkProgressFragment.Listener,
        SmartlinkErrorFragment.Listener, SnInputFragment.Listener, EditDevDetailNewFragment.Listener {

    /**
     * Each tag serves as the fragment tag, the back-stack entry name and the curPage value, so
     * navigateBack can pop to a page by its tag alone.
     */
    private static final String FRAG_TAG_WIFI_INPUT   = "WIFI_INPUT";
    private static final String FRAG_TAG_WIFI_HINT  = "WIFI_HINT";
    private static final String FRAG_TAG_WIFI_PROGRESS  = "WIFI_PROGRESS";
    private static final String FRAG_TAG_WIFI_ERROR = "WIFI_ERROR";
    private static final String FRAG_TAG_SN_INPUT = "SN_INPUT";
    private static final String FRAG_TAG_EDIT_DEV = "EDIT_DEV";

    /**
     * Wi-Fi credentials from the input page, held here until jumpToSmartlink hands them to the
     * progress fragment.
     */
    private String mSSID;
    private String mPasswd;

    /**
     * Null until onSmartlinkSuccess, which fills it and then overwrites the updated fields; the SN
     * request and the detail editor read it.
     */
    private DevJo mDevJo;

    private int mFromWhere;

    @Bind(R.id.tv_step_1) TextView tvStep1;
    @Bind(R.id.tv_step_2) TextView tvStep2;
    @Bind(R.id.tv_step_3) TextView tvStep3;
    @Bind(R.id.fl_content) FrameLayout flContent;
    @Bind(R.id.ll_add_step) LinearLayout llAddStep;

    //当前页面所在
    private String curPage;



    @Override
    protected int getLayoutResId() {
        return R.layout.activity_dev_add_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the first creation seeds the flow; on recreation the fragment manager restores the
        // fragments and back stack itself. The first page is put on the back stack so that
        // navigateBack can pop to it by name without removing it.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fl_content, SmartlinkInputFragment.newInstance(), FRAG_TAG_WIFI_INPUT);
            ft.addToBackStack(FRAG_TAG_WIFI_INPUT);
            ft.commit();

            curPage = FRAG_TAG_WIFI_INPUT;
        }

        // -1 when the caller passed no EXTRA_BIND_FROM_WHERE extra. When the value is
        // INTENT_FROM_REGIST, leaving the flow also opens MainActivity.
        mFromWhere = getIntent().getIntExtra(Constants.EXTRA_BIND_FROM_WHERE, -1);
    }

    @Override
    protected void restoreData(Bundle savedInstanceState) {
        // The key must match the one written in saveData.
        curPage = savedInstanceState.getString("curPage");
    }

    @Override
    protected void saveData(Bundle outState) {
        outState.putString("curPage", curPage);
    }



    @Override public void onBackPressed() {
        // curPage must be non-null here, because a switch on a null String throws
        // NullPointerException.
        switch (curPage) {
            case FRAG_TAG_WIFI_INPUT:
                if (mFromWhere == Constants.INTENT_FROM_REGIST) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                break;
            // Every Wi-Fi sub-page goes back to the input page in one step, popping all entries
            // above it instead of only the top one.
            case FRAG_TAG_WIFI_HINT:
            case FRAG_TAG_WIFI_PROGRESS:
            case FRAG_TAG_WIFI_ERROR:
                navigateBack(FRAG_TAG_WIFI_INPUT);
                break;
            case FRAG_TAG_SN_INPUT:
                // When a city picker fragment is open over the SN page, the default back handling
                // closes it; otherwise the flow returns to Wi-Fi input.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(CitySelectFragment.TAG_FRAG);
                if (fragment != null) {
                    super.onBackPressed();
                } else {
                    navigateBack(FRAG_TAG_WIFI_INPUT);
                }
                break;
            // With no break here, this case falls through, so super.onBackPressed() also runs
            // after finish().
            case FRAG_TAG_EDIT_DEV:
                finish();
            default:
                super.onBackPressed();
                break;
        }
    }

    @Override public void onConfirmWiFiInfo(String ssid, String passwd) {
        mSSID = ssid;
        mPasswd = passwd;

        jumpToStep2();
    }

    @Override public void onHintConfirm() {
        jumpToSmartlink();
    }

    @Override public void onHintCancel() {
        navigateBack(FRAG_TAG_WIFI_INPUT);
    }

    /**
     * The flow runs in this order: bind the device (mac only, user_state "0"), and on success
     * update it with a default name, an empty dnsn, unlocked, and the location read from
     * PersistClient. Only when both calls succeed does SN input open. On either failure,
     * resp.errMsg is shown in a dialog and the progress page stays.
     */
    @Override public void onSmartlinkSuccess(DevJo devJo) {
        //配网成功之后立马可以使用设备,调用手机绑定接口
        Toast.makeText(this, "配网成功", Toast.LENGTH_SHORT).show();
        mDevJo = devJo;

        DevJo devJoBind = new DevJo();
        devJoBind.device_mac = mDevJo.device_mac;
        devJoBind.user_state = "0"; //默认是 普通用户,
        //请求手机绑定接口
        HttpAgent.bindDev(this, devJoBind, R.string.loading_text, new HttpResp.HttpRespListener() {
            @Override public void onGotResp(HttpResp resp) {
                if (resp.success) {
                    //绑定接口成功之后去调用手机请求更改设备的接口
                    DevVo devVo = new DevVo();
                    devVo.mac = mDevJo.device_mac;
                    devVo.name = getString(R.string.default_dev_name);
                    devVo.dnsn = "";
                    devVo.isLock = false;

                    LocationPo locPo = PersistClient.read(BindDeviceWithSnActivity.this, LocationPo.class);
                    devVo.locPo = locPo;

                    /*请求更新设备*/
                    final DevJo jo = devVo.toJo();
                    // dismissDialog is reached only in this success branch; on failure the error
                    // dialog is shown instead.
                    HttpAgent.updateDevInfo(BindDeviceWithSnActivity.this, jo,0, new HttpResp.HttpRespListener() {
                        @Override public void onGotResp(HttpResp resp) {
                            if (resp.success) {
                                //配网设备成功，请求了手机绑定接口和手机更新设备接口，然后就可以进入第三步，添加SN
                                dismissDialog();

                                //把更新后的设备信息同步到mDevJo
                                mDevJo.device_name = jo.device_name;
                                mDevJo.device_dnsn = jo.device_dnsn;
                                mDevJo.device_lock = jo.device_lock;
                                mDevJo.province = jo.province;
                                mDevJo.city = jo.city;
                                mDevJo.district = jo.district;
                                mDevJo.longitude = jo.longitude;
                                mDevJo.latitude = jo.latitude;
                                mDevJo.radius = jo.radius;
                                mDevJo.device_address = jo.device_address;

                                jumpToStep3();
                            } else {
                                //更新设备接口出错
                                DialogUtils.showDialog(BindDeviceWithSnActivity.this, resp.errMsg, false);
                            }
                        }
                    });
                } else {
                    //绑定后台设备失败
                    DialogUtils.showDialog(BindDeviceWithSnActivity.this, resp.errMsg, false);
                }
            }
        });
    }

    @Override public void onSmartlinkFailure(SmartlinkProgressFragment.Error error) {
        // Every error opens the error page; none of the listed cases in the switch below takes any
        // further action.
        jumpToErrorPage(error);
        switch (error) {
            case SMARTLINK_TIMEOUT:
            case DEV_NOT_FOUND:
            case DEV_NOT_ONLINE:
            case DEV_NOT_MATCH:
                break;
        }
    }

    @Override public void onSmartlinkCancel() {
        navigateBack(FRAG_TAG_WIFI_INPUT);
    }

    /**
     * Retrying restarts from credential input, so the user can correct the SSID or password before
     * smartlink runs again.
     */
    @Override public void onErrRetry() {
        navigateBack(FRAG_TAG_WIFI_INPUT);
    }

    /**
     * Cancelling on the error page leaves the flow the same way as pressing back on the first
     * page.
     */
    @Override public void onErrCancel() {
        if (mFromWhere == Constants.INTENT_FROM_REGIST) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * 第二步，显示配网提示
     */
    private void jumpToStep2() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setTransactionAnimation(ft);
        ft.replace(R.id.fl_content, SmartlinkHintFragment.newInstance(), FRAG_TAG_WIFI_HINT);
        ft.addToBackStack(FRAG_TAG_WIFI_HINT);
        // commitAllowingStateLoss lets the transaction go through even after the state has been
        // saved, as can happen when a fragment callback arrives late. The change can then be lost
        // if the activity is recreated.
        ft.commitAllowingStateLoss();

        // The current step label gets theme_main_color and the finished one reverts to
        // wifi_text_color.
        tvStep1.setTextColor(getResources().getColor(R.color.wifi_text_color));
        tvStep2.setTextColor(getResources().getColor(R.color.theme_main_color));
        curPage = FRAG_TAG_WIFI_HINT;
    }

    private void jumpToSmartlink() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setTransactionAnimation(ft);
        ft.replace(R.id.fl_content, SmartlinkProgressFragment.newInstance(mSSID, mPasswd, null), FRAG_TAG_WIFI_PROGRESS);
        ft.addToBackStack(FRAG_TAG_WIFI_PROGRESS);
        ft.commitAllowingStateLoss();

        // The progress page belongs to the same step as the hint page, so the labels are left as
        // they are.
        curPage = FRAG_TAG_WIFI_PROGRESS;
    }

    /**第三步，输入SN*/
    private void jumpToStep3() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setTransactionAnimation(ft);
        ft.replace(R.id.fl_content, SnInputFragment.newInstance(), FRAG_TAG_SN_INPUT);
        ft.addToBackStack(FRAG_TAG_SN_INPUT);
        ft.commitAllowingStateLoss();

        tvStep2.setTextColor(getResources().getColor(R.color.wifi_text_color));
        tvStep3.setTextColor(getResources().getColor(R.color.theme_main_color));
        curPage = FRAG_TAG_SN_INPUT;
    }

    private void jumpToErrorPage(SmartlinkProgressFragment.Error error) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setTransactionAnimation(ft);
        ft.replace(R.id.fl_content, SmartlinkErrorFragment.newInstance(error), FRAG_TAG_WIFI_ERROR);
        ft.addToBackStack(FRAG_TAG_WIFI_ERROR);
        ft.commitAllowingStateLoss();

        // The error page also counts as step 2, so the labels stay as the hint page set them.
        curPage = FRAG_TAG_WIFI_ERROR;
    }

    /**
     * The request carries only the mac, and only if smartlink has filled mDevJo, plus the entered
     * SN. On success the step bar is hidden and the detail editor opens with mDevJo.
     */
    @Override public void onGotInputSn(String sn) {
        DevJo devJo = new DevJo();
        if (mDevJo != null) {
            devJo.device_mac = mDevJo.device_mac;
        }
        devJo.device_dnsn = sn;

        HttpAgent.updateDevInfo(this, devJo,0, new HttpResp.HttpRespListener() {
            @Override public void onGotResp(HttpResp resp) {
                if (resp.success) {
                    dismissDialog();

                    // The editor hides the step bar; navigateBack shows it again on any return.
                    llAddStep.setVisibility(View.GONE);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    setTransactionAnimation(ft);
                    ft.addToBackStack(FRAG_TAG_EDIT_DEV);
                    ft.replace(R.id.fl_content, EditDevDetailNewFragment.newInstance(mDevJo), FRAG_TAG_EDIT_DEV);
                    ft.commitAllowingStateLoss();

                    curPage = FRAG_TAG_EDIT_DEV;
                } else {
                    DialogUtils.showDialog(BindDeviceWithSnActivity.this, resp.errMsg, false);
                }
            }
        });
    }

    @Override public void onTryDevice(DevJo dev) {

        // The edited device is saved before MainActivity opens; this activity is not finished
        // here, so it stays below MainActivity.
        HttpAgent.updateDevInfo(this, dev, R.string.loading_text, new HttpResp.HttpRespListener() {
            @Override public void onGotResp(HttpResp resp) {
                if (resp.success) {
                    dismissDialog();
                    startActivity(new Intent(BindDeviceWithSnActivity.this, MainActivity.class));
                } else {
                    DialogUtils.showDialog(BindDeviceWithSnActivity.this, resp.errMsg, false);
                }
            }
        });
    }

    @Override public void onAddNewDevice(DevJo dev) {
        // After saving, the flow pops back to Wi-Fi input so another device can be added, which
        // also restores the step bar and labels.
        HttpAgent.updateDevInfo(this, dev, R.string.loading_text, new HttpResp.HttpRespListener() {
            @Override public void onGotResp(HttpResp resp) {
                if (resp.success) {
                    dismissDialog();
                    navigateBack(FRAG_TAG_WIFI_INPUT);
                } else {
                    DialogUtils.showDialog(BindDeviceWithSnActivity.this, resp.errMsg, false);
                }
            }
        });
    }

    @Override public void onShareDevice(final DevJo dev) {
        HttpAgent.updateDevInfo(this, dev, R.string.loading_text, new HttpResp.HttpRespListener() {
            @Override public void onGotResp(HttpResp resp) {
                if(resp.success) {
                    dismissDialog();
                    // The share screen gets the id and name of the device passed in, not those in
                    // mDevJo.
                    Intent i = new Intent(BindDeviceWithSnActivity.this, DevShareActivity.class);
                    i.putExtra(DevShareActivity.EXTRA_DEV_ID, dev.device_id);
                    i.putExtra(DevShareActivity.EXTRA_DEV_NAME, dev.device_name);
                    startActivity(i);
                } else {
                    DialogUtils.showDialog(BindDeviceWithSnActivity.this, resp.errMsg, false);
                }
            }
        });
    }

    /**
     * 返回当前定位的地址字符串
     */
    @NonNull
    private String getLocationStr(DevVo vo) {
        // The rule order is: no location gives the failure text. A usable province or city gives
        // those parts, where "null" counts as missing. Otherwise the raw address is used, or the
        // failure text if that is empty too.
        String location;
        if (vo.locPo == null) {
            location = "定位失败，请手动选择";
        } else {
            String province = vo.locPo.province;
            String city = vo.locPo.city;
            String district = vo.locPo.district;
            String address = vo.locPo.address;
            if ((!TextUtils.isEmpty(province) && !province.equals("null"))
                    || (!TextUtils.isEmpty(city) && !city.equals("null"))) {
                // When province and city are the same string, only city and district are shown.
                // For example, province "P", city "P" and district "D" give "PD", while province
                // "P", city "C" gives "PC" and drops the district.
                if (province != null && province.equals(city)) {
                    location = city + (district == null ? "" : district);
                } else {
                    // A missing or "null" part is left out.
                    location = (TextUtils.isEmpty(province) || province.equals("null") ? "" : province)
                            + (TextUtils.isEmpty(city) || city.equals("null") ? "" : city);
                }
            } else {
                if (!TextUtils.isEmpty(address)) {
                    location = address;
                } else {
                    location = "定位失败，请手动选择";
                }
            }
        }
        return location;
    }

    /**========================================
     *  工具方法
     */

    private void navigateBack(String fragBackToTag) {

        // Flags 0 pops every entry above the named one but keeps that entry, so its page shows
        // again. The pop is immediate, so the fragment state matches curPage before the labels
        // change. If no entry has that name, nothing is popped.
        getSupportFragmentManager().popBackStackImmediate(fragBackToTag, 0);
        curPage = fragBackToTag;

        llAddStep.setVisibility(View.VISIBLE);

        // The page tag maps to a label scheme; SN input and edit tags leave step at -1, so the
        // labels are not touched.
        int step = -1;
        switch (fragBackToTag) {
            case FRAG_TAG_WIFI_INPUT:
                step = 0; break;
            case FRAG_TAG_WIFI_HINT:
                step = 1; break;
            case FRAG_TAG_WIFI_PROGRESS:
                step = 2; break;
            case FRAG_TAG_WIFI_ERROR:
                step = 3; break;
        }

        switch (step) {
            case 0:
                tvStep1.setTextColor(getResources().getColor(R.color.theme_main_color));
                tvStep2.setTextColor(getResources().getColor(R.color.wifi_text_color));
                tvStep3.setTextColor(getResources().getColor(R.color.wifi_text_color));
                break;
            // Hint, progress and error pages all highlight step 2 only.
            case 1:
            case 2:
            case 3:
                tvStep1.setTextColor(getResources().getColor(R.color.wifi_text_color));
                tvStep2.setTextColor(getResources().getColor(R.color.theme_main_color));
                tvStep3.setTextColor(getResources().getColor(R.color.wifi_text_color));
                break;
        }
    }

}
