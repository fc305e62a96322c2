/*
 * Drives a three-step phone registration: the number is checked with the server, an SMS captcha is
 * requested and then verified, and a password is then registered and used to log in. Clicks start
 * each request, and the handlers for CaptchaReqEvent, CaptchaSubmitEvent and CaptchaErrorEvent
 * move the page forward or report errors. mPageFlag is shared by these paths and decides whether a
 * captcha event is a first send or a resend. The MyCount timer swaps the resend button for a
 * countdown label for 60 seconds, and mPhoneNum, set in step one, is the number every later
 * request uses.
 */
package com.calmelia.iot.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iot.app.base.MainApplication;
import com.calmelia.iot.util.Constants;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.entity.jo.LoginJo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.http.v1.V1HttpApiHandler;
import com.calmelia.iotsdk.util.DialogUtils;
import com.calmelia.iotsdk.util.ValidateHelper;
import com.calmelia.third.sms.SMSCaptchaHandler;
import com.calmelia.third.sms.common.event.CaptchaErrorEvent;
import com.calmelia.third.sms.common.event.CaptchaReqEvent;
import com.calmelia.third.sms.common.event.CaptchaSubmitEvent;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText edtMobileNo;
    private EditText edtCaptcha;
    private EditText edtPasswd;
    private EditText edtConfirmPasswd;

    private Button btnActionMobile;
    private Button btnRegetCaptcha;
    private Button btnActionCaptcha;
    private Button btnActionPasswd;

    private TextView tvMobInfo;
    private TextView tvRegetCaptcha;

    /**
     * Restarted on each successful captcha send; while it runs, the countdown label stands in for
     * the resend button.
     */
    private MyCount registerCount;
    private LinearLayout vgStepone;
    private LinearLayout vgSteptwo;
    private LinearLayout vgStepthree;

    private TextView tvStep1Phone;
    private TextView tvStep2Captcha;
    private TextView tvStep3Passwd;

    /**
     * Set from the phone field on each step-one click, then reused as the captcha target and the
     * login id.
     */
    private String mPhoneNum;

    private int requestCapthaTimes;

    private enum PageFlag{
        FIRST_STEP_PAGE, SECOND_STEP_PAGE, THIRD_STEP_PAGE
    }

    /**
     * Starts at FIRST_STEP_PAGE and only moves forward, set only by the captcha event handlers.
     */
    PageFlag mPageFlag = PageFlag.FIRST_STEP_PAGE;
    /**
     * Counts clicks on the resend button; see the check in onClick.
     */
    private int requestCodeTimes = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initListener and initData use the view fields it fills.
        initView();
        initListener();
        initData();
        SMSCaptchaHandler.getInstance().initSMSSDK(this, "YOUR_SMS_APP_KEY", "YOUR_SMS_APP_SECRET");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from updating this activity's views after it is
        // destroyed.
        registerCount.cancel();
        SMSCaptchaHandler.getInstance().stopSMSSDK();
    }
    
    /**
     * 初始布局控件
     */
    @Override
    protected void initView() {
        edtMobileNo = (EditText) findViewById(R.id.edt_registermobileno);
        btnActionMobile = (Button) findViewById(R.id.btn_registersendno);

        tvMobInfo = (TextView) findViewById(R.id.tv_registerconfirm);
        btnRegetCaptcha = (Button) findViewById(R.id.btn_registerconfirmreget);
        tvRegetCaptcha = (TextView) findViewById(R.id.tv_registerconfirmreget);
        edtCaptcha = (EditText) findViewById(R.id.edt_registerconfirmtest);
        btnActionCaptcha = (Button) findViewById(R.id.btn_registerconfirmcomplete);

        edtPasswd = (EditText) findViewById(R.id.edt_registersetpasswordtest);
        edtConfirmPasswd = (EditText) findViewById(R.id.edt_registerconfirmpassword);
        btnActionPasswd = (Button) findViewById(R.id.btn_registersetpasswordcomplete);
        
        vgStepone = (LinearLayout) findViewById(R.id.stepone);
        vgSteptwo = (LinearLayout) findViewById(R.id.steptwo);
        vgStepthree = (LinearLayout) findViewById(R.id.stepthree);
        
        tvStep1Phone = (TextView) findViewById(R.id.tv_writephoneno);
        tvStep2Captcha = (TextView) findViewById(R.id.tv_writetestno);
        tvStep3Passwd = (TextView) findViewById(R.id.tv_writepassword);
    }
    
    /**
     * 初始化点击监听器
     */
    private void initListener(){
        btnActionMobile.setOnClickListener(this);
        btnRegetCaptcha.setOnClickListener(this);
        btnActionCaptcha.setOnClickListener(this);
        btnActionPasswd.setOnClickListener(this);
    }

    private void initData() {
        tvStep1Phone.setTextColor(getResources().getColor(R.color.theme_main_color));
        // 60,000 ms in total with a 1,000 ms tick, so the label counts down from about 59 and
        // onFinish restores the resend button.
        registerCount = new MyCount(1000 * 60, 1000);
    }

    /**
     * 请求验证码后的回调
     */
    public void onEventMainThread(CaptchaReqEvent event) {
        // Closes any progress dialog opened for this request.
        dismissDialog();
        requestCapthaTimes++;
        // The same event means a first send on step one, which moves to step two, or a resend on
        // step two, which only restarts the countdown; on step three nothing changes.
        switch (mPageFlag) {
            case FIRST_STEP_PAGE:
                vgStepone.setVisibility(View.GONE);
                vgSteptwo.setVisibility(View.VISIBLE);
                registerCount.start();
                tvMobInfo.setText("短信验证码已发送到您" + mPhoneNum + "的手机");
                tvStep1Phone.setTextColor(getResources().getColor(R.color.gray));
                tvStep2Captcha.setTextColor(getResources().getColor(R.color.theme_main_color));
                mPageFlag = PageFlag.SECOND_STEP_PAGE;
                break;
            case SECOND_STEP_PAGE:
                registerCount.start();
                // The countdown label replaces the resend button until MyCount.onFinish swaps them
                // back.
                tvRegetCaptcha.setVisibility(View.VISIBLE);
                btnRegetCaptcha.setVisibility(View.GONE);
                DialogUtils.showDialog(this, "已重新发送", true);
                break;
        }
    }

    /**
     * 提交验证码后的回调.
     */
    public void onEventMainThread(CaptchaSubmitEvent event) {
        // Runs once the captcha is accepted, moving from step two to step three and highlighting
        // the password step.
        dismissDialog();
        vgSteptwo.setVisibility(View.GONE);
        vgStepthree.setVisibility(View.VISIBLE);
        tvStep2Captcha.setTextColor(getResources().getColor(R.color.gray));
        tvStep3Passwd.setTextColor(getResources().getColor(R.color.theme_main_color));
        mPageFlag = PageFlag.THIRD_STEP_PAGE;
    }

    /**
     * 请求错误回调
     */
    public void onEventMainThread(CaptchaErrorEvent event) {
        // Only a message is shown; the page and mPageFlag stay as they are, so the user can retry
        // the current step.
        DialogUtils.showDialog(this, event.getErrMsg(), false);
    }

    /**
     * 处理页面点击事件
     */
    @Override
    public void onClick(View v) {
        String tempTxtBtn;
        switch (v.getId()) {
        /* 获取验证码 */
        case R.id.btn_registerconfirmreget:
            // The count is compared before it is incremented, so values 0 to 4 pass and five
            // resends are sent; the sixth click sees 5 and gets the too-many message.
            if(requestCodeTimes++ < 5){
                showProgress(R.string.register_dialog_getting_varifycode);
                SMSCaptchaHandler.getInstance().getSMSCaptcha(mPhoneNum);
            }else{
                DialogUtils.showDialog(this,getString(R.string.reg_err_sms_toomany),false);
            }
            break;

        /* 完成 */
        case R.id.btn_registerconfirmcomplete:
            // Empty and format checks run first; only a later CaptchaSubmitEvent moves the page to
            // step three.
            tempTxtBtn = edtCaptcha.getText().toString().trim();
            if (ValidateHelper.isEmpty(tempTxtBtn)) {
                DialogUtils.showDialog(this, "请输入验证码", false);
                return;
            }
            if (!ValidateHelper.isSMSCaptcha(tempTxtBtn)) {
                DialogUtils.showDialog(this, "请输入正确的验证码", false);
                return;
            }
            SMSCaptchaHandler.getInstance().submitCaptcha(mPhoneNum, tempTxtBtn);
            break;

        case R.id.btn_registersetpasswordcomplete:
            // Both entries are trimmed, so leading and trailing spaces never become part of the
            // password.
            String password = edtPasswd.getText().toString().trim();
            String confirmPassword = edtConfirmPasswd.getText().toString().trim();
            if (ValidateHelper.isEmpty(password)) {
                DialogUtils.showDialog(this, "密码不能为空", false);
                return;
            }
            if (!ValidateHelper.isPassword(password)) {
                DialogUtils.showDialog(this, "密码不符合要求", false);
                return;
            }
            // Format is checked before the match, so a bad first password is reported ahead of a
            // mismatch.
            if (!password.equals(confirmPassword)) {
                DialogUtils.showDialog(this, "两次输入密码不一致", false);
                return;
            }
            // The same LoginJo is reused by the login call inside the callback, which is why it is
            // final.
            final LoginJo loginJo = new LoginJo();
            loginJo.login_id = mPhoneNum;
            loginJo.login_pwd = password;
            
            // Register and login are chained: login starts only after register succeeds, and a
            // register failure just shows the server message.
            HttpAgent.register(this, loginJo, R.string.reg_dlg_send_passwd, new HttpResp.HttpRespListener() {
                @Override
                public void onGotResp(HttpResp resq) {
                    if (!resq.success) {
                        DialogUtils.showDialog(RegisterActivity.this, resq.errMsg);
                        return;
                    }
                    HttpAgent.login(RegisterActivity.this, loginJo, 0, new HttpResp.HttpRespListener() {
                        @Override
                        public void onGotResp(HttpResp resq) {
                            // On login success the user goes to the bind activity, tagged as
                            // coming from registration; otherwise the account is already
                            // registered, so the user is sent to the login screen.
                            if(resq != null && resq.success){
                                DialogUtils.showDialog(RegisterActivity.this, getString(R.string.reg_success),true,new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent();
                                        intent.setClass(RegisterActivity.this, MainApplication.BIND_ACTIVITY);
                                        intent.putExtra(Constants.EXTRA_BIND_FROM_WHERE, Constants.INTENT_FROM_REGIST);
                                        startActivity(intent);
                                        // Finishing removes the registration flow, so Back does
                                        // not return to it.
                                        finish();
                                    }
                                });
                            }else{
                                DialogUtils.showDialog(RegisterActivity.this, resq.errMsg, false,new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                                        finish();
                                    }
                                });
                            }
                        }
                    });
                }
            });
            break;
        /* 发送手机号进行短信获取 */
        case R.id.btn_registersendno:
            // Stored before validation, so mPhoneNum holds the typed text even when it is
            // rejected.
            mPhoneNum = edtMobileNo.getText().toString().trim();
            if (!ValidateHelper.isMobileNum(mPhoneNum)) {
                DialogUtils.showDialog(this, "请正确填写手机号码", false);
                return;
            }
            final LoginJo loginJo0 = new LoginJo();
            loginJo0.login_id = mPhoneNum;
            HttpAgent.checkLoginId(this,loginJo0 , R.string.reg_dlg_get_captha, new HttpResp.HttpRespListener() {
                @Override
                public void onGotResp(HttpResp resq) {
                    // A successful check means the number is already registered, so the user is
                    // warned and the field cleared; only a not-found code leads to the SMS
                    // request, and any other failure shows its message.
                    if(resq != null && resq.success){
                        DialogUtils.showDialog(RegisterActivity.this,getString(R.string.reg_err_phone_exist), false);
                        edtMobileNo.setText("");
                    }else if (resq != null) {
                        String respCode = resq.respCode;
                        if(respCode != null && respCode.equals(V1HttpApiHandler.VALUE_RET_NOT_FOUND)){
                            // A successful send arrives later as CaptchaReqEvent, which moves the
                            // page to step two.
                            SMSCaptchaHandler.getInstance().getSMSCaptcha(mPhoneNum);
                        }else{
                            DialogUtils.showDialog(RegisterActivity.this, resq.errMsg, false);
                        }
                    }
                }
            });
            break;
        }
    }

    /**
     * 定时器. 60s时间/ 1s计数器
     * @see CountDownTimer
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, e.g. 59,400 ms gives 59.
            long second = millisUntilFinished / 1000;
            tvRegetCaptcha.setText(second + "秒");
            // A tick reporting the full 60,000 ms would read 60, so it is shown as 59 to stay
            // below the total.
            if(second == 60){
                tvRegetCaptcha.setText("59秒");
            }
        }

        @Override
        public void onFinish() {
            // Once time is up the countdown label is hidden and the resend button shown again.
            tvRegetCaptcha.setVisibility(View.GONE);
            btnRegetCaptcha.setVisibility(View.VISIBLE);
        }
    }
}
