/*
 * Hosts the device-adding flow inside fl_content in three labelled steps: Wi-Fi input, then a hint
 * page and a smartlink progress page (or an error page), then device-detail editing. Each page is
 * a fragment that replaces the previous one and is pushed onto the back stack under its own tag.
 * curPage holds the current tag and drives onBackPressed. navigateBack pops to a tag and recolours
 * the tvStep1–3 labels. The fragments report through listener callbacks: credentials are kept for
 * the progress page, a successful smartlink binds the device and uploads default info through
 * HttpAgent, and the edited details are submitted and summarised in a dialog.
 */
package com.calmelia.iot.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iot.model.DevVo;
import com.calmelia.iot.ui.fragment.CitySelectFragment;
import com.calmelia.iot.ui.fragment.EditDevDetailFragment;
import com.calmelia.iot.ui.fragment.SmartlinkErrorFragment;
import com.calmelia.iot.ui.fragment.SmartlinkHintFragment;
import com.calmelia.iot.ui.fragment.SmartlinkInputFragment;
import com.calmelia.iot.ui.fragment.SmartlinkProgressFragment;
import com.calmelia.iot.util.Constants;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.cache.CacheHelper;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.entity.po.LocationPo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.persist.PersistClient;
import com.calmelia.iotsdk.util.DialogUtils;

/**
 * Des:绑定设备(包括配网)
 */
public class BindDeviceActivity extends BaseActivity implements SmartlinkInputFragment.Listener,
        SmartlinkHintFragment.Listener, SmartlinkProgressFragment.Listener, SmartlinkErrorFragment.Listener,
        EditDevDetailFragment.Listener
{
    @Bind(R.id.tv_step_1)
    TextView tvStep1;
    @Bind(R.id.tv_step_2)
    TextView tvStep2;
    @Bind(R.id.tv_step_3)
    TextView tvStep3;

    @Bind(R.id.fl_content)
    FrameLayout flContent;

    /**
     * Each tag names both the fragment and its back-stack entry, which lets navigateBack pop by
     * name and lets curPage switch on it.
     */
    private static final String FRAG_TAG_WIFI_INPUT    = "WIFI_INPUT";
    private static final String FRAG_TAG_WIFI_HINT     = "WIFI_HINT";
    private static final String FRAG_TAG_WIFI_PROGRESS = "WIFI_PROGRESS";
    private static final String FRAG_TAG_WIFI_ERROR    = "WIFI_ERROR";
    private static final String FRAG_TAG_EDIT_DEV      = "EDIT_DEV";

    /**
     * onBackPressed switches on this value, so it must not be null. It is set here only on a fresh
     * start; after recreation it comes from restoreData.
     */
    private String curPage;

    /**
     * Set by onConfirmWiFiInfo and read by jumpToSmartlink. Only curPage is written in saveData,
     * so these values are not kept across recreation.
     */
    private String mSSID;
    private String mPasswd;

    /**
     * 扫码来源
     */
    private int mFromWhere;

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_dev_add;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the back stack on its own, so adding the
        // input page again here would create a duplicate.
        if(savedInstanceState == null)
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fl_content, SmartlinkInputFragment.newInstance(), FRAG_TAG_WIFI_INPUT);
            // The input page is itself a back-stack entry, so
            // popBackStackImmediate(FRAG_TAG_WIFI_INPUT, 0) stops at it and keeps it showing.
            ft.addToBackStack(FRAG_TAG_WIFI_INPUT);
            ft.commit();
            curPage = FRAG_TAG_WIFI_INPUT;
        }

        // Defaults to -1 when the intent has no EXTRA_BIND_FROM_WHERE extra.
        mFromWhere = getIntent().getIntExtra(Constants.EXTRA_BIND_FROM_WHERE, -1);
    }

    @Override
    protected void restoreData(Bundle savedInstanceState)
    {
        // Uses the same key as saveData; without this, curPage would be null after recreation and
        // onBackPressed's switch would throw a NullPointerException.
        curPage = savedInstanceState.getString("curPage");
    }

    @Override
    protected void saveData(Bundle outState)
    {
        outState.putString("curPage", curPage);
    }

    @Override
    public void onBackPressed()
    {
        switch(curPage)
        {
            case FRAG_TAG_WIFI_INPUT:
                // When opened from the registration source, back on the first step starts
                // MainActivity before finishing.
                if(mFromWhere == Constants.INTENT_FROM_REGIST)
                {
                    // 来源为3时返回首页
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                break;

            case FRAG_TAG_WIFI_HINT:
            case FRAG_TAG_WIFI_PROGRESS:
            case FRAG_TAG_WIFI_ERROR:
                // Hint, progress and error pages all return straight to Wi-Fi input rather than
                // going back one step.
                navigateBack(FRAG_TAG_WIFI_INPUT);
                break;

            case FRAG_TAG_EDIT_DEV:
                // If a CitySelectFragment is present over the edit page, the default back handling
                // runs; only without it does back return to Wi-Fi input.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(CitySelectFragment.TAG_FRAG);
                if(fragment != null)
                    super.onBackPressed();
                else
                    navigateBack(FRAG_TAG_WIFI_INPUT);
                break;

            // Reached only if curPage holds a value that is none of the known tags.
            default:
                super.onBackPressed();
                break;
        }
    }

    // ======================= 配网回调 ======================= //
    @Override
    public void onConfirmWiFiInfo(String ssid, String passwd)
    {
        // The credentials are kept for jumpToSmartlink, which passes them to
        // SmartlinkProgressFragment.
        mSSID = ssid;
        mPasswd = passwd;
        jumpToStep2();
    }

    @Override
    public void onHintConfirm()
    {
        jumpToSmartlink();
    }

    @Override
    public void onHintCancel()
    {
        navigateBack(FRAG_TAG_WIFI_INPUT);
    }

    private DevJo mDevJo;

    @Override
    public void onSmartlinkSuccess(DevJo jo)
    {
        Toast.makeText(BindDeviceActivity.this, "配网成功", Toast.LENGTH_SHORT).show();
        mDevJo = jo; // 保存一下DevJo对象
        // mDevJo keeps the full device record, while the bind request gets a fresh DevJo carrying
        // only device_mac and user_state "0".
        DevJo jo1 = new DevJo();
        jo1.device_mac = jo.device_mac;
        jo1.user_state = "0";

        // 1.绑定设备
        HttpAgent.bindDev(this, jo1, R.string.loading_text, new HttpResp.HttpRespListener()
        {

            @SuppressWarnings("unchecked")
            @Override
            public void onGotResp(HttpResp resp)
            {
                // Two requests run in sequence. Only after the bind succeeds does updateDevInfo
                // send the default name, an empty dnsn, lock off and the persisted LocationPo. If
                // either request fails, resp.errMsg is shown and the flow stays on the progress
                // page.
                if (resp.success)
                {
                    // 2.设置默认昵称、上传经纬度
                    DevVo vo = new DevVo();
                    vo.mac = mDevJo.device_mac;
                    vo.name = getString(R.string.default_dev_name);
                    vo.dnsn = "";
                    vo.isLock = false;
                    vo.locPo = PersistClient.read(BindDeviceActivity.this,LocationPo.class);
                    final DevJo jo = vo.toJo();
                    HttpAgent.updateDevInfo(BindDeviceActivity.this, jo, 0, new HttpResp.HttpRespListener()
                    {
                        @Override
                        public void onGotResp(HttpResp resp)
                        {
                            if (resp.success)
                            {
                                dismissDialog();
                                // 更新最新的devJo对象
                                mDevJo.device_name = jo.device_name;
                                // Copies the fields just uploaded back into mDevJo, so jumpToStep3
                                // hands EditDevDetailFragment the same values the update sent.
                                mDevJo.device_dnsn = jo.device_dnsn;
                                mDevJo.device_lock = jo.device_lock;
                                mDevJo.province = jo.province;
                                mDevJo.city = jo.city;
                                mDevJo.district = jo.district;
                                mDevJo.longitude = jo.longitude;
                                mDevJo.latitude = jo.latitude;
                                mDevJo.radius = jo.radius;
                                mDevJo.device_address = jo.device_address;
                                // 切换到完善设备信息页面
                                jumpToStep3();
                            }
                            else
                            {
                                DialogUtils.showDialog(BindDeviceActivity.this, resp.errMsg, false);
                            }
                        }
                    });
                }
                else
                {
                    DialogUtils.showDialog(BindDeviceActivity.this, resp.errMsg, false);
                }
            }
        });
    }

    @Override
    public void onSmartlinkFailure(SmartlinkProgressFragment.Error error)
    {
        // Every failure kind opens the error page, which receives the error value.
        jumpToErrorPage(error);
        switch (error)
        {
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
    public void onSmartlinkCancel()
    {
        // Both cancel here and retry on the error page pop back to Wi-Fi input, so the user enters
        // the credentials again.
        navigateBack(FRAG_TAG_WIFI_INPUT);
    }

    @Override
    public void onErrRetry()
    {
        navigateBack(FRAG_TAG_WIFI_INPUT);
    }

    @Override
    public void onErrCancel()
    {
        // Uses the same registration-source exit as pressing back on the input page.
        if(mFromWhere == Constants.INTENT_FROM_REGIST)
        {
            // 来源为3时返回首页
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    // ======================= 界面切换 ======================= //
    private void jumpToStep2()
    {
        // 导航到Step2配网提示Fragment，并设置切换动画
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setTransactionAnimation(ft);
        ft.replace(R.id.fl_content, SmartlinkHintFragment.newInstance(), FRAG_TAG_WIFI_HINT);
        ft.addToBackStack(FRAG_TAG_WIFI_HINT);
        // Page changes are triggered from fragment and HTTP callbacks that can arrive after the
        // state has been saved, where commit would throw IllegalStateException.
        // commitAllowingStateLoss avoids that, at the cost of the change being lost if the
        // activity is recreated.
        ft.commitAllowingStateLoss();
        // The current step label gets theme_main_color and the finished one is reset to
        // wifi_text_color.
        tvStep1.setTextColor(getResources().getColor(R.color.wifi_text_color));
        tvStep2.setTextColor(getResources().getColor(R.color.theme_main_color));
        curPage = FRAG_TAG_WIFI_HINT;
    }

    private void jumpToSmartlink()
    {
        // 导航到配网Fragment
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setTransactionAnimation(ft); // 动画
        ft.replace(R.id.fl_content, SmartlinkProgressFragment.newInstance(mSSID, mPasswd, null), FRAG_TAG_WIFI_PROGRESS);
        ft.addToBackStack(FRAG_TAG_WIFI_PROGRESS);
        ft.commitAllowingStateLoss();
        // Progress and error pages stay under the step 2 highlight, so they recolour nothing.
        curPage = FRAG_TAG_WIFI_PROGRESS;
    }

    private void jumpToStep3()
    {
        // 导航到Step3完善设备信息Fragment
        // 并与SmartlinkProgressFragment设置对应的动画
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setTransactionAnimation(ft);
        // Passes mDevJo, already updated with the default info, as the starting data for the edit
        // page.
        ft.replace(R.id.fl_content, EditDevDetailFragment.newInstance(mDevJo), FRAG_TAG_EDIT_DEV);
        ft.addToBackStack(FRAG_TAG_EDIT_DEV);
        ft.commitAllowingStateLoss();
        tvStep2.setTextColor(getResources().getColor(R.color.wifi_text_color));
        tvStep3.setTextColor(getResources().getColor(R.color.theme_main_color));
        curPage = FRAG_TAG_EDIT_DEV;
    }

    private void jumpToErrorPage(SmartlinkProgressFragment.Error error)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setTransactionAnimation(ft);
        ft.replace(R.id.fl_content, SmartlinkErrorFragment.newInstance(error), FRAG_TAG_WIFI_ERROR);
        ft.addToBackStack(FRAG_TAG_WIFI_ERROR);
        ft.commitAllowingStateLoss();
        curPage = FRAG_TAG_WIFI_ERROR;
    }

    // ======================= 设备绑定回调 ======================= //
    @Override
    public void onSubmitNewDevInfo(DevJo dev)
    {
        // Built before the request, so the dialog shows the submitted name, location and lock
        // state, and the share button uses vo.id.
        final DevVo vo = new DevVo(dev); // 生成DevVo对象 用于绑定成功提示框的信息展示

        HttpAgent.updateDevInfo(this, dev, 0, new HttpResp.HttpRespListener()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void onGotResp(HttpResp resp)
            {
                if (resp.success)
                {
                    dismissDialog();
                    final Dialog myDialog = new Dialog(BindDeviceActivity.this, R.style.CustomDialog);
                    myDialog.setContentView(R.layout.dlg_add_device);
                    myDialog.setCanceledOnTouchOutside(false);
                    // The dialog cannot be dismissed by back or by an outside touch; only the
                    // close button and "continue adding" dismiss it.
                    myDialog.setCancelable(false);
                    myDialog.show();

                    // 初始化弹框控件
                    Window window = myDialog.getWindow();// 对话框
                    // 关闭按钮
                    ImageView closeBtn = (ImageView) window.findViewById(R.id.iv_close);
                    closeBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            myDialog.dismiss();
                        }
                    });
                    // 体验产品特性
                    Button btnTry = (Button) window.findViewById(R.id.btn_try);
                    btnTry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(BindDeviceActivity.this, MainActivity.class));
                        }
                    });
                    // 继续添加
                    Button btnAdd = (Button) window.findViewById(R.id.btn_add);
                    btnAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resets the flow to Wi-Fi input before closing the dialog, so another
                            // device can be added from the start.
                            navigateBack(FRAG_TAG_WIFI_INPUT);
                            myDialog.dismiss();
                        }
                    });
                    // 立即分享
                    Button btnShare = (Button) window.findViewById(R.id.btn_share);
                    btnShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(BindDeviceActivity.this, DevShareActivity.class);
                            intent.putExtra(DevShareActivity.EXTRA_DEV_ID, vo.id);
                            intent.putExtra(DevShareActivity.EXTRA_DEV_NAME, vo.name);
                            startActivity(intent);
                        }
                    });

                    // 第几台设备
                    DevJo[] devJos = (DevJo[])CacheHelper.getInstance().get("KEY_DEV_BIND_JO_ARR");
                    TextView tvDevCount = (TextView) window.findViewById(R.id.tv_dev_count);
                    // The count is the length of the cached "KEY_DEV_BIND_JO_ARR" array: with 2
                    // entries it reads 2, and with nothing cached it falls back to 1.
                    tvDevCount.setText(String.format("恭喜你已成功添加第%d台设备", devJos != null ? devJos.length : 1 ));

                    // 设备名称
                    TextView tvName = (TextView) window.findViewById(R.id.tv_name);
                    tvName.setText(vo.name);

                    // 设备位置
                    TextView tvLocation = (TextView) window.findViewById(R.id.tv_location);
                    tvLocation.setText(getLocationStr(vo));

                    // 设置安全状态
                    TextView tvLock = (TextView) window.findViewById(R.id.tv_lock);
                    tvLock.setText(vo.isLock ? "已锁定" : "未锁定");
                }
                else
                {
                    DialogUtils.showDialog(BindDeviceActivity.this, resp.errMsg, false);
                }
            }
        });
    }

    @NonNull
    private String getLocationStr(DevVo vo)
    {
        String locStr;
        // With no LocationPo at all, the text asks the user to choose a location manually.
        if(vo.locPo == null)
        {
            locStr = "定位失败，请手动选择";
        }
        else
        {
            String province = vo.locPo.province;
            String city = vo.locPo.city;
            String district = vo.locPo.district;
            String address = vo.locPo.address;
            // Province and city count as missing when they are empty or the literal "null". If
            // both are missing, the address is shown, or the manual-choice text when the address
            // is empty too. If province equals city (for example "A"/"A" with district "D"), the
            // result is city plus district, giving "AD". Otherwise it is province plus city, with
            // missing parts dropped and no district, so "P" with city "null" gives "P".
            if((TextUtils.isEmpty(province) || province.equals("null")) && (TextUtils.isEmpty(city) || city.equals("null")))
            {
                if(TextUtils.isEmpty(address))
                    locStr = "定位失败，请手动选择";
                else
                    locStr = address;
            }
            else
            {
                // 直辖市
                if(province != null && province.equals(city))
                    locStr = city + (district == null ? "" : district);
                else
                    // A missing or "null" part is left out.
                    locStr = (TextUtils.isEmpty(province) || province.equals("null") ? "" : province)
                            + (TextUtils.isEmpty(city) || city.equals("null") ? "" : city);
            }
        }
        return locStr;
    }

    private void navigateBack(String fragBackToTag)
    {
        // Pops every entry above the one named fragBackToTag and keeps that entry. If no entry has
        // that name, nothing is popped, but curPage is still set.
        getSupportFragmentManager().popBackStackImmediate(fragBackToTag, 0);
        curPage = fragBackToTag;
        int index;

        // Hint, progress and error (indices 1–3) all highlight step 2, and input (0) highlights
        // step 1. Any other tag, including EDIT_DEV, maps to -1 and leaves the colours unchanged.
        // For example, going back to input from the edit page resets tvStep3 and highlights
        // tvStep1.
        switch (fragBackToTag)
        {
            case FRAG_TAG_WIFI_ERROR:
                index = 3;
                break;

            case FRAG_TAG_WIFI_PROGRESS:
                index = 2;
                break;

            case FRAG_TAG_WIFI_HINT:
                index = 1;
                break;

            case FRAG_TAG_WIFI_INPUT:
                index = 0;
                break;

            default:
                index = -1;
                break;
        }

        switch (index)
        {
            case 1:
            case 2:
            case 3:
                tvStep1.setTextColor(getResources().getColor(R.color.wifi_text_color));
                tvStep2.setTextColor(getResources().getColor(R.color.theme_main_color));
                tvStep3.setTextColor(getResources().getColor(R.color.wifi_text_color));
                break;

            case 0:
                tvStep1.setTextColor(getResources().getColor(R.color.theme_main_color));
                tvStep2.setTextColor(getResources().getColor(R.color.wifi_text_color));
                tvStep3.setTextColor(getResources().getColor(R.color.wifi_text_color));
                break;

            case -1:
                break;

        }
    }
}
