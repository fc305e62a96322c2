/*
 * Runs a device pairing flow inside one activity by swapping fragments in fl_content: Wi-Fi entry,
 * a hint page, the configuration progress page or an error page, serial-number entry, and then
 * device detail editing. Each fragment reports back through a Listener callback implemented here.
 * The callback stores what later steps need, such as the SSID and password or the found device,
 * and then calls a jump method that swaps the page and records curPage. navigateBack pops to a
 * named page, and onBackPressed picks its target from curPage. Server writes go through HttpAgent,
 * and any error is shown in a dialog.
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
 * 配网 - (wifi信息填写 -> 提示 -> 程序配网 -> 输入sn码 -> 编辑设备详情)
 * <p>
 * 编辑详情后可：
 * 试用设备 -> 进入首页
 * 添加其它设备 -> 返回wifi信息填写
 * 分享
 */
public class BindDeviceWithSnForceActivity extends BaseActivity implements
        SmartlinkInputFragment.Listener, SmartlinkHintFragment.Listener, SmartlinkProgressFragment.Listener,
        SmartlinkErrorFragment.Listener, SnInputFragment.Listener,
        EditDevDetailNewFragment.Listener {
    @Override protected int getLayoutResId() { return R.layout.activity_dev_add_new; }

    @Bind(R.id.tv_step_1) TextView tvStep1;
    @Bind(R.id.tv_step_2) TextView tvStep2;
    @Bind(R.id.tv_step_3) TextView tvStep3;
    @Bind(R.id.fl_content) FrameLayout flContent;
    @Bind(R.id.ll_add_step) LinearLayout llAddStep;

    /**
     * Wi-Fi name and password from the input page, held until jumpToSmartlink passes them to the
     * progress page.
     */
    private String mSSID;
    private String mPasswd;
    /**
     * Device reported by a successful configuration. onGotInputSn reads its MAC and writes the
     * submitted details back into it, so it must be set before the SN page reports.
     */
    private DevJo mDevJo;
    private int mFromWhere;

    //fragment tags
    private static final String FRAG_TAG_WIFI_INPUT = "WIFI_INPUT";
    /**
     * Each tag is also the back-stack entry name for its page, and that name is what navigateBack
     * pops to.
     */
    private static final String FRAG_TAG_WIFI_HINT = "WIFI_HINT";
    private static final String FRAG_TAG_WIFI_PROGRESS = "WIFI_PROGRESS";
    private static final String FRAG_TAG_WIFI_ERROR = "WIFI_ERROR";
    private static final String FRAG_TAG_SN_INPUT = "SN_INPUT";
    private static final String FRAG_TAG_EDIT_DEV = "EDIT_DEV";
    /**
     * Tag of the visible page, set by every jump and by navigateBack, and kept across recreation.
     */
    private String curPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first page is added only on a fresh start; after recreation the fragment manager
        // restores its own back stack and restoreData brings back curPage.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fl_content, SmartlinkInputFragment.newInstance(), FRAG_TAG_WIFI_INPUT);
            // The first page is itself on the back stack under its tag, so popping to WIFI_INPUT
            // with flag 0 leaves it showing.
            ft.addToBackStack(FRAG_TAG_WIFI_INPUT);
            ft.commit();
            curPage = FRAG_TAG_WIFI_INPUT;

        }

        // Defaults to -1 when the extra is absent. INTENT_FROM_REGIST makes leaving the flow open
        // MainActivity before finishing.
        mFromWhere = getIntent().getIntExtra(Constants.EXTRA_BIND_FROM_WHERE, -1);
    }

    @Override
    protected void restoreData(Bundle savedInstanceState) {
        // Must use the same "curPage" key that saveData writes.
        curPage = savedInstanceState.getString("curPage");
    }

    @Override
    protected void saveData(Bundle outState) {
        outState.putString("curPage", curPage);
    }

    @Override
    public void onBackPressed() {
        // Back follows curPage rather than the raw back stack. From the Wi-Fi page the flow exits,
        // and from the hint, progress or error page it returns straight to Wi-Fi entry, skipping
        // the pages in between.
        switch (curPage) {
            case FRAG_TAG_WIFI_INPUT:
                if (mFromWhere == Constants.INTENT_FROM_REGIST) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                break;
            case FRAG_TAG_WIFI_HINT:
            case FRAG_TAG_WIFI_PROGRESS:
            case FRAG_TAG_WIFI_ERROR:
                navigateBack(FRAG_TAG_WIFI_INPUT);
                break;
            case FRAG_TAG_SN_INPUT:
                // A city picker open over the SN page is closed by the default back handling; only
                // when no picker is present does back return to Wi-Fi entry.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(CitySelectFragment.TAG_FRAG);
                if (fragment == null)
                    navigateBack(FRAG_TAG_WIFI_INPUT);
                else {
                    super.onBackPressed();
                }
                break;
            case FRAG_TAG_EDIT_DEV:
                finish();
            default:
                super.onBackPressed();
                break;
        }
    }

    /*--------------------------------------程序配网------------------------------------------*/

    /*------------------------------------------------------------------------------------------
     * SMARTLINK INPUT INTERFACE
     *------------------------------------------------------------------------------------------*/
    @Override
    public void onConfirmWiFiInfo(String ssid, String passwd) {
        // Kept until the hint page is confirmed, because the hint page sits between input and
        // configuration and does not receive them.
        mSSID = ssid;
        mPasswd = passwd;

        jumpToStep2();
    }

    /*------------------------------------------------------------------------------------------
     * SMARTLINK HINT INTERFACE
     *------------------------------------------------------------------------------------------*/
    @Override
    public void onHintConfirm() {
        jumpToSmartlink();
    }

    @Override
    public void onHintCancel() {
        navigateBack(FRAG_TAG_WIFI_INPUT);
    }

    /*------------------------------------------------------------------------------------------
     * SMARTLINK PROGRESS INTERFACE
     *------------------------------------------------------------------------------------------*/
    @Override
    public void onSmartlinkSuccess(DevJo devJo) {
        Toast.makeText(this, "配网成功", Toast.LENGTH_SHORT).show();
        mDevJo = devJo;

        jumpToStep3();
    }

    @Override
    public void onSmartlinkFailure(SmartlinkProgressFragment.Error error) {
        // Every failure kind leads to the same error page, which receives the kind to show.
        jumpToErrorPage(error);

        switch (error) {
            case SMARTLINK_TIMEOUT:
                break;
            case DEV_NOT_FOUND:
                break;
            case DEV_NOT_ONLINE:
                break;
            case DEV_NOT_MATCH:
                break;
        }
    }

    @Override
    public void onSmartlinkCancel() {
        navigateBack(FRAG_TAG_WIFI_INPUT);
    }

    /*------------------------------------------------------------------------------------------
     * SMARTLINK ERROR INTERFACE
     *------------------------------------------------------------------------------------------*/
    @Override
    public void onErrRetry() {
        // Retry returns to Wi-Fi entry rather than rerunning the progress page, so the SSID and
        // password are entered again before a new attempt.
        navigateBack(FRAG_TAG_WIFI_INPUT);
    }

    @Override
    public void onErrCancel() {
        // Same exit as pressing back on the Wi-Fi page: it opens MainActivity when launched from
        // registration, then finishes.
        if (mFromWhere == Constants.INTENT_FROM_REGIST) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /*-------------------------------------------配置设备输入SN------------------------------------------*/

    /*------------------------------------------------------------------------------------------
     * SnInputFragment listener
     *------------------------------------------------------------------------------------------*/
    @Override
    public void onGotInputSn(final String sn) {
        // The bind request carries only the configured device's MAC and user_state "0". The
        // entered SN is kept for the follow-up detail update.
        DevJo devJoBind = new DevJo();
        devJoBind.device_mac = mDevJo.device_mac;
        devJoBind.user_state = "0";
        HttpAgent.bindDev(this, devJoBind, R.string.loading_text, new HttpResp.HttpRespListener() {
            @Override
            public void onGotResp(HttpResp resp) {
                if (resp.success) {
                    // On bind success a default profile is built from the default name string, the
                    // entered SN, an unlocked state and the location last persisted through
                    // PersistClient. toJo then converts it for the update call.
                    DevVo devVo =new DevVo();
                    devVo.mac = mDevJo.device_mac;
                    devVo.name = getString(R.string.default_dev_name);
                    devVo.dnsn = sn;
                    devVo.isLock = false;
                    devVo.locPo = PersistClient.read(BindDeviceWithSnForceActivity.this, LocationPo.class);
                    final DevJo jo = devVo.toJo();
                    // update
                    HttpAgent.updateDevInfo(BindDeviceWithSnForceActivity.this, jo, 0, new HttpResp.HttpRespListener() {
                        @Override
                        public void onGotResp(HttpResp resp) {
                            if (resp.success) {
                                // dismissDialog runs only after both requests succeed. If either
                                // request fails, the response's errMsg is shown in a dialog
                                // instead.
                                dismissDialog();
                                // 同步已提交的设备信息
                                mDevJo.device_name = jo.device_name;
                                // Fields are copied one by one, so mDevJo keeps its own values
                                // such as device_mac while the edit page starts from the values
                                // just submitted.
                                mDevJo.device_dnsn = jo.device_dnsn;
                                mDevJo.device_lock = jo.device_lock;
                                mDevJo.province = jo.province;
                                mDevJo.city = jo.city;
                                mDevJo.district = jo.district;
                                mDevJo.longitude = jo.longitude;
                                mDevJo.latitude = jo.latitude;
                                mDevJo.radius = jo.radius;
                                mDevJo.device_address = jo.device_address;

                                // The step bar is hidden on the edit page; navigateBack makes it
                                // visible again.
                                llAddStep.setVisibility(View.GONE);
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                setTransactionAnimation(ft);
                                ft.addToBackStack(FRAG_TAG_EDIT_DEV);
                                ft.replace(R.id.fl_content, EditDevDetailNewFragment.newInstance(mDevJo), FRAG_TAG_EDIT_DEV);
                                // This runs from a network callback that may arrive after the
                                // activity has saved its state, and a plain commit would throw an
                                // IllegalStateException at that point.
                                ft.commitAllowingStateLoss();

                                curPage = FRAG_TAG_EDIT_DEV;

                            } else {
                                DialogUtils.showDialog(BindDeviceWithSnForceActivity.this, resp.errMsg, false);
                            }
                        }
                    });
                } else {
                    DialogUtils.showDialog(BindDeviceWithSnForceActivity.this, resp.errMsg, false);
                }
            }
        });
    }


    /*-------------------------------------------配置完成后操作------------------------------------------*/
    @Override
    public void onTryDevice(DevJo dev) {
        // Each post-edit action first saves the edited device with updateDevInfo and goes on only
        // on success. Try opens MainActivity, add-another returns to Wi-Fi entry, and share opens
        // DevShareActivity.
        HttpAgent.updateDevInfo(this, dev, R.string.loading_text, new HttpResp.HttpRespListener() {
            @Override
            public void onGotResp(HttpResp resp) {
                if (resp.success) {
                    dismissDialog();
                    // MainActivity is started without finishing this activity.
                    startActivity(new Intent(BindDeviceWithSnForceActivity.this, MainActivity.class));
                } else {
                    DialogUtils.showDialog(BindDeviceWithSnForceActivity.this, resp.errMsg, false);
                }
            }
        });
    }

    @Override
    public void onAddNewDevice(DevJo dev) {
        HttpAgent.updateDevInfo(this, dev, R.string.loading_text, new HttpResp.HttpRespListener() {
            @Override
            public void onGotResp(HttpResp resp) {
                if (resp.success) {
                    dismissDialog();
                    // Pops the edit page and every page before it back to Wi-Fi entry, where mSSID
                    // and mPasswd are set again.
                    navigateBack(FRAG_TAG_WIFI_INPUT);
                } else {
                    DialogUtils.showDialog(BindDeviceWithSnForceActivity.this, resp.errMsg, false);
                }
            }
        });
    }

    @Override
    public void onShareDevice(DevJo dev) {
        HttpAgent.updateDevInfo(this, dev, R.string.loading_text, new HttpResp.HttpRespListener() {
            @Override
            public void onGotResp(HttpResp resp) {
                if (resp.success) {
                    dismissDialog();
                    Intent i = new Intent(BindDeviceWithSnForceActivity.this, DevShareActivity.class);
                    // DevShareActivity reads these two extras in setupData to build its QR code.
                    i.putExtra(DevShareActivity.EXTRA_DEV_ID, dev.device_id);
                    i.putExtra(DevShareActivity.EXTRA_DEV_NAME, dev.device_name);
                    startActivity(i);
                } else {
                    DialogUtils.showDialog(BindDeviceWithSnForceActivity.this, resp.errMsg, false);
                }
            }
        });
    }

    /*-------------------------------------------fragment jump------------------------------------------*/
    private void jumpToStep2() {
        // All four jump methods follow the same pattern. Each replaces the content with a new
        // fragment under its tag, names the back-stack entry with that same tag so navigateBack
        // can pop to it, and then updates the labels and curPage.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setTransactionAnimation(ft);
        ft.replace(R.id.fl_content, SmartlinkHintFragment.newInstance(), FRAG_TAG_WIFI_HINT);
        ft.addToBackStack(FRAG_TAG_WIFI_HINT);
        ft.commitAllowingStateLoss();

        // The current step gets the theme color and the step just left gets the plain text color.
        tvStep1.setTextColor(getResources().getColor(R.color.wifi_text_color));
        tvStep2.setTextColor(getResources().getColor(R.color.theme_main_color));
        curPage = FRAG_TAG_WIFI_HINT;

    }

    private void jumpToSmartlink() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setTransactionAnimation(ft);
        // Uses the mSSID and mPasswd stored by onConfirmWiFiInfo. The step labels are left
        // unchanged, so step 2 stays highlighted during configuration.
        ft.replace(R.id.fl_content, SmartlinkProgressFragment.newInstance(mSSID, mPasswd, null), FRAG_TAG_WIFI_PROGRESS);
        ft.addToBackStack(FRAG_TAG_WIFI_PROGRESS);
        ft.commitAllowingStateLoss();

        curPage = FRAG_TAG_WIFI_PROGRESS;
    }

    private void jumpToStep3() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setTransactionAnimation(ft);
        ft.replace(R.id.fl_content, SnInputFragment.newInstance(), FRAG_TAG_SN_INPUT);
        ft.addToBackStack(FRAG_TAG_SN_INPUT);
        ft.commitAllowingStateLoss();

        // Step 3 now shows as current. From here, back returns to Wi-Fi entry unless a city picker
        // is open.
        tvStep2.setTextColor(getResources().getColor(R.color.wifi_text_color));
        tvStep3.setTextColor(getResources().getColor(R.color.theme_main_color));
        curPage = FRAG_TAG_SN_INPUT;
    }

    private void jumpToErrorPage(SmartlinkProgressFragment.Error error) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setTransactionAnimation(ft);
        // Step 2 stays highlighted here. The error entry sits above the progress entry, and
        // navigateBack to WIFI_INPUT pops both.
        ft.replace(R.id.fl_content, SmartlinkErrorFragment.newInstance(error), FRAG_TAG_WIFI_ERROR);
        ft.addToBackStack(FRAG_TAG_WIFI_ERROR);
        ft.commitAllowingStateLoss();

        curPage = FRAG_TAG_WIFI_ERROR;
    }

    @NonNull
    private String getLocationStr(DevVo vo) {
        String address;
        // With no persisted location the fixed placeholder text is returned.
        if (vo.locPo == null) address = "定位失败，请手动选择";
        else {
            String province = vo.locPo.province;
            String city = vo.locPo.city;
            String district = vo.locPo.district;
            address = vo.locPo.address;
            // Takes the region branch when either province or city is non-empty and not the
            // literal string "null". Otherwise the stored address stays, and the placeholder is
            // used only if that address is empty too; for example, province "null" with city ""
            // keeps the address.
            if ((!TextUtils.isEmpty(province) && !province.equals("null")) ||
                    !TextUtils.isEmpty(city) && !city.equals("null")) {
                // When the province equals the city, the name is shown only once: province "A",
                // city "A", district "B" gives "AB". Otherwise the label is province + city, and a
                // missing or "null" part is left out.
                if (province != null && province.equals(city)) {
                    address = city + (district == null ? "" : district);
                } else {
                    address = (TextUtils.isEmpty(province) || province.equals("null") ? "" : province)
                            + (TextUtils.isEmpty(city) || city.equals("null") ? "" : city);
                }
            } else if (TextUtils.isEmpty(address)) {
                address = "定位失败，请手动选择";
            }
        }
        return address;
    }

    /**
     * 返回到指定页面
     */
    private void navigateBack(String fragBackToTag) {
        //pop
        getSupportFragmentManager().popBackStackImmediate(fragBackToTag, 0);
        // The pop above uses flag 0, so it removes the entries above the named one and keeps that
        // one. With INPUT, HINT, PROGRESS and ERROR stacked, going back to WIFI_INPUT removes the
        // last three. The pop runs immediately, so curPage and the labels match the page shown on
        // return.
        curPage = fragBackToTag;

        // Shown again because the edit page hides it.
        llAddStep.setVisibility(View.VISIBLE);
        // The current step gets the theme color and the others get the plain color. The SN and
        // edit tags match no case and leave the labels as they were.
        switch (fragBackToTag) {
            case FRAG_TAG_WIFI_INPUT:
                tvStep1.setTextColor(getResources().getColor(R.color.theme_main_color));
                tvStep2.setTextColor(getResources().getColor(R.color.wifi_text_color));
                tvStep3.setTextColor(getResources().getColor(R.color.wifi_text_color));
                break;
            case FRAG_TAG_WIFI_HINT:
            case FRAG_TAG_WIFI_PROGRESS:
            case FRAG_TAG_WIFI_ERROR:
                tvStep1.setTextColor(getResources().getColor(R.color.wifi_text_color));
                tvStep2.setTextColor(getResources().getColor(R.color.theme_main_color));
                tvStep3.setTextColor(getResources().getColor(R.color.wifi_text_color));
                break;
        }

    }
}
