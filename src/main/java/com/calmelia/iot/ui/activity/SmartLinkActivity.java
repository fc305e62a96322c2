/*
 * Runs a four-page Wi-Fi provisioning flow inside one FrameLayout: credential input, a hint page,
 * a progress page that receives the credentials and target MAC, and an error page. Each page
 * fragment calls back through its Listener interface, and the activity answers by replacing the
 * fragment and pushing a back-stack entry named after its tag. curPage mirrors which tag is on
 * top, so onBackPressed can choose between finishing, popping one entry, or unwinding to the input
 * page. curPage is kept across recreation through saveData and restoreData.
 */
package com.calmelia.iot.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import butterknife.Bind;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iot.ui.fragment.SmartlinkErrorFragment;
import com.calmelia.iot.ui.fragment.SmartlinkHintFragment;
import com.calmelia.iot.ui.fragment.SmartlinkInputFragment;
import com.calmelia.iot.ui.fragment.SmartlinkProgressFragment;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.util.DialogUtils;

public class SmartLinkActivity extends BaseActivity implements SmartlinkInputFragment.Listener, SmartlinkHintFragment.Listener, SmartlinkProgressFragment.Listener, SmartlinkErrorFragment.Listener {
    private static final String FRAG_TAG_WIFI_INPUT = "WIFI_INPUT";
    private static final String FRAG_TAG_WIFI_HINT = "WIFI_HINT";
    private static final String FRAG_TAG_WIFI_PROGRESS = "WIFI_PROGRESS";
    private static final String FRAG_TAG_WIFI_ERROR = "WIFI_ERROR";
    /**
     * Intent extra key read in initData; its value is passed unchanged to the progress fragment.
     */
    public static final String EXTRA_TARGET_MAC = "TARGET_MAC";

    private String mSSID;
    private String mPasswd;
    private String mTargetMac;
    /**
     * Tag of the page on top; every transition below sets it right after changing the back stack,
     * so it must stay in step with the fragment manager.
     */
    private String curPage;

    @Bind(R.id.fl_content)
    FrameLayout flContent;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_dev_smartlink;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // On recreation the fragment manager restores the stack itself and curPage comes from
        // restoreData, so adding the input page again would stack a second copy.
        if (savedInstanceState == null) {
            //第一次打开activity，加入第一个fragment
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fl_content, SmartlinkInputFragment.newInstance(), FRAG_TAG_WIFI_INPUT);
            // Putting the first page on the back stack gives
            // popBackStackImmediate(FRAG_TAG_WIFI_INPUT, 0) an entry to stop at; flag 0 keeps that
            // entry and pops only those above it.
            ft.addToBackStack(FRAG_TAG_WIFI_INPUT);
            ft.commit();
            curPage = FRAG_TAG_WIFI_INPUT;
        }
    }

    @Override
    protected void restoreData(Bundle savedInstanceState) {
        curPage = savedInstanceState.getString("curPage");
    }

    @Override
    protected void saveData(Bundle outState) {
        outState.putString("curPage", curPage);
    }


    private void initData() {
        mTargetMac = getIntent().getStringExtra(EXTRA_TARGET_MAC);    //获取当前设备的mac
    }

    /**
     * Back is handled here instead of by a plain stack pop: the hint page pops one entry, while
     * progress and error unwind straight to input.
     */
    @Override
    public void onBackPressed() {
        // smartlink input页面是第一页，返回时直接结束activity
        switch (curPage) {
            case FRAG_TAG_WIFI_INPUT: {
                finish();
                break;
            }
            case FRAG_TAG_WIFI_HINT: {
                getSupportFragmentManager().popBackStack();
                curPage = FRAG_TAG_WIFI_INPUT;
                break;
            }
            case FRAG_TAG_WIFI_PROGRESS:
            case FRAG_TAG_WIFI_ERROR: {
                getSupportFragmentManager().popBackStackImmediate(FRAG_TAG_WIFI_INPUT, 0);
                curPage = FRAG_TAG_WIFI_INPUT;
                break;
            }
        }
    }

    /**
     * The credentials wait in fields until onHintConfirm hands them to the progress page.
     */
    @Override
    public void onConfirmWiFiInfo(String ssid, String passwd) {
        mSSID = ssid;
        mPasswd = passwd;

        //切换到smartlink提示输入page
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setTransactionAnimation(ft);
        ft.replace(R.id.fl_content, SmartlinkHintFragment.newInstance(), FRAG_TAG_WIFI_HINT);
        ft.addToBackStack(FRAG_TAG_WIFI_HINT);
        ft.commit();
        curPage = FRAG_TAG_WIFI_HINT;
    }


    /**
     * smartlink提示用户确认
     */
    @Override
    public void onHintConfirm() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setTransactionAnimation(ft);
        ft.replace(R.id.fl_content, SmartlinkProgressFragment.newInstance(mSSID, mPasswd, mTargetMac), FRAG_TAG_WIFI_PROGRESS);
        ft.addToBackStack(FRAG_TAG_WIFI_PROGRESS);
        ft.commit();
        curPage = FRAG_TAG_WIFI_PROGRESS;
    }

    /**
     * smartlink提示用户取消
     */
    @Override
    public void onHintCancel() {
        getSupportFragmentManager().popBackStack();
        curPage = FRAG_TAG_WIFI_INPUT;
    }


    /**
     * smartlink配网成功
     */
    @Override
    public void onSmartlinkSuccess(DevJo devJo) {
        // The Runnable given to the dialog finishes this activity when DialogUtils runs it.
        DialogUtils.showDialog(this, "\u914d\u7f51\u6210\u529f", true, new Runnable() {
            @Override
            public void run() {
                SmartLinkActivity.this.finish();
            }
        });
    }

    /**
     * smartlink过程中失败
     */
    @Override
    public void onSmartlinkFailure(SmartlinkProgressFragment.Error error) {
        // The four listed errors all open the error page carrying that error; a value outside
        // these four falls through with no action.
        switch (error) {
            case SMARTLINK_TIMEOUT:
            case DEV_NOT_FOUND:
            case DEV_NOT_ONLINE:
            case DEV_NOT_MATCH:
                jumpToErrorPage(error);
                break;
        }
    }


    /**
     * 过程中发生异常
     */
    private void jumpToErrorPage(SmartlinkProgressFragment.Error error) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setTransactionAnimation(ft);
        ft.replace(R.id.fl_content, SmartlinkErrorFragment.newInstance(error), FRAG_TAG_WIFI_ERROR);
        ft.addToBackStack(FRAG_TAG_WIFI_ERROR);
        ft.commit();
        curPage = FRAG_TAG_WIFI_ERROR;
    }


    /**
     * smartlink过程中取消
     */
    @Override
    public void onSmartlinkCancel() {
        // The immediate pop discards the progress and hint entries in one step.
        getSupportFragmentManager().popBackStackImmediate(FRAG_TAG_WIFI_INPUT, 0);
        curPage = FRAG_TAG_WIFI_INPUT;
    }


    /**
     * error时，重试
     */
    @Override
    public void onErrRetry() {
        getSupportFragmentManager().popBackStackImmediate(FRAG_TAG_WIFI_INPUT, 0);
        curPage = FRAG_TAG_WIFI_INPUT;
    }


    /**
     * error时，取消
     */
    @Override
    public void onErrCancel() {
        // Finishing instead of popping makes cancel on the error page end the whole flow.
        finish();
    }

}
