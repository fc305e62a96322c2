/*
 * Resets a forgotten password in three stages that unlock the form step by step. First, the phone
 * number is checked locally and then on the server before an SMS captcha is requested. Next, the
 * captcha is checked locally and submitted through the SMS helper. Finally, the new password is
 * validated and sent to the server. The SMS helper's results come back as captcha request, submit
 * and error events, and the onEventMainThread handlers use them to enable the next inputs. Clicks
 * on all three buttons go through one onClick switch. mPhoneNum carries the number from the first
 * stage into the later ones.
 */
package com.calmelia.iot.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.app.fragment.SweetDlgFragment;
import com.calmelia.iotsdk.entity.jo.LoginJo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.http.v1.V1HttpApiHandler;
import com.calmelia.iotsdk.util.DialogUtils;
import com.calmelia.iotsdk.util.ValidateHelper;
import com.calmelia.third.sms.SMSCaptchaHandler;
import com.calmelia.third.sms.common.event.CaptchaErrorEvent;
import com.calmelia.third.sms.common.event.CaptchaReqEvent;
import com.calmelia.third.sms.common.event.CaptchaSubmitEvent;

public class ForgetpasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText edt_forgetlockedtelephone;
    private Button btn_forget_sendcaptcha;
    private EditText edt_forget_captcha;
    private EditText edt_forgetnewpassword;
    private EditText edt_forgetconfirmpassword;
    private Button btn_forgetgettestno;
    private Button btn_forgetcertain;
    /**
     * The request event handler moves this to SECOND_STEP, and the submit event handler moves it
     * to THIRD_STEP.
     */
    private enum StepFlag {FIRST_STEP, SECOND_STEP, THIRD_STEP}
    StepFlag mStepFlag = StepFlag.FIRST_STEP;

    /**
     * Set only when the get-captcha button passes validation, and reused for captcha submission
     * and the password reset.
     */
    private String mPhoneNum;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_forgetpasswd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();

        // The SMS helper is started here and stopped in onDestroy, so its lifetime matches this
        // screen.
        SMSCaptchaHandler.getInstance().initSMSSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SMSCaptchaHandler.getInstance().stopSMSSDK();
    }

    @Override
    protected void initView() {
        edt_forgetlockedtelephone = (EditText) findViewById(R.id.edt_forgetlockedtelephone);
        btn_forget_sendcaptcha = (Button) findViewById(R.id.btn_forget_sendcaptcha);
        edt_forget_captcha = (EditText) findViewById(R.id.edt_forget_captcha);
        edt_forgetnewpassword = (EditText) findViewById(R.id.edt_forgetnewpassword);
        edt_forgetconfirmpassword = (EditText) findViewById(R.id.edt_forgetconfirmpassword);
        btn_forgetgettestno = (Button) findViewById(R.id.btn_forgetgettestno);
        btn_forgetcertain = (Button) findViewById(R.id.btn_forgetcertain);

        // At first only the phone field and the get-captcha button are usable; every other input
        // waits for an event to unlock it.
        edt_forget_captcha.setEnabled(false);
        edt_forgetnewpassword.setEnabled(false);
        edt_forgetconfirmpassword.setEnabled(false);
        btn_forgetcertain.setEnabled(false);
        btn_forget_sendcaptcha.setEnabled(false);
    }
    private void initListener(){
        btn_forget_sendcaptcha.setOnClickListener(this);
        btn_forgetgettestno.setOnClickListener(this);
        btn_forgetcertain.setOnClickListener(this);
    }

    /**
     * A captcha request event locks the phone field and its button, so mPhoneNum can no longer
     * change, and opens captcha entry.
     */
    public void onEventMainThread(CaptchaReqEvent event) {
        dismissDialog();
        btn_forgetgettestno.setEnabled(false);
        edt_forgetlockedtelephone.setEnabled(false);
        btn_forget_sendcaptcha.setEnabled(true);
        edt_forget_captcha.setEnabled(true);
        mStepFlag = StepFlag.SECOND_STEP;
    }

    /**
     * A captcha submit event closes captcha entry and opens the two password fields and the finish
     * button.
     */
    public void onEventMainThread(CaptchaSubmitEvent event) {
        dismissDialog();
        btn_forget_sendcaptcha.setEnabled(false);
        edt_forget_captcha.setEnabled(false);
        btn_forgetcertain.setEnabled(true);
        edt_forgetnewpassword.setEnabled(true);
        edt_forgetconfirmpassword.setEnabled(true);
        mStepFlag = StepFlag.THIRD_STEP;
    }

    /**
     * Errors leave every enabled state as it is, so the user can retry the current stage.
     */
    public void onEventMainThread(CaptchaErrorEvent event) {
        DialogUtils.showDialog(this, event.getErrMsg(), false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_forgetgettestno:{//获取短信验证码
                // Trimmed before validation, so the stored number has no surrounding spaces.
                mPhoneNum = edt_forgetlockedtelephone.getText().toString().trim();
                if (ValidateHelper.isEmpty(mPhoneNum)) {
                    DialogUtils.showDialog(this, "输入不能为空", false);
                } else if (!ValidateHelper.isMobileNum(mPhoneNum)) {
                    DialogUtils.showDialog(this, "请正确输入手机号", false);
                } else {
                    LoginJo jo = new LoginJo();
                    jo.login_id = mPhoneNum;
                    // The SMS captcha is requested only after the server accepts the number.
                    HttpAgent.checkLoginId(this, jo, R.string.reg_dlg_get_captha, new HttpResp.HttpRespListener() {
                        @Override
                        public void onGotResp(HttpResp resq) {
                            if (resq.success) {
                                SMSCaptchaHandler.getInstance().getSMSCaptcha(mPhoneNum);
                            } else {
                                String respCode = resq.respCode;
                                // respCode is null-checked before the comparison; for a not-found
                                // code the phone field is cleared so a new number can be typed.
                                if (respCode != null && respCode.equals(V1HttpApiHandler.VALUE_RET_NOT_FOUND)) {
                                    DialogUtils.showDialog(ForgetpasswordActivity.this, "此手机号码尚未注册", false);
                                    edt_forgetlockedtelephone.setText("");
                                } else {
                                    DialogUtils.showDialog(ForgetpasswordActivity.this, resq.errMsg, false);
                                }
                            }
                        }
                    });
                }
                break;
            }
            // The captcha is checked for emptiness, then format, then submitted with the stored
            // number; the result arrives as an event.
            case R.id.btn_forget_sendcaptcha:{//验证码校验
                String captcha = edt_forget_captcha.getText().toString().trim();
                if (ValidateHelper.isEmpty(captcha)) {
                    DialogUtils.showDialog(this, "验证码不能为空", false);
                } else if (!ValidateHelper.isSMSCaptcha(captcha)) {
                    DialogUtils.showDialog(this, "请正确输入验证码", false);
                } else {
                    SMSCaptchaHandler.getInstance().submitCaptcha(mPhoneNum, captcha);
                }
                break;
            }
            case R.id.btn_forgetcertain:{//点击完成，输入新密码
                String newPasswd = edt_forgetnewpassword.getText().toString().trim();
                String newPasswdConfirm = edt_forgetconfirmpassword.getText().toString().trim();
                // Both fields must be non-empty. After that only the new password's format is
                // checked, then the two are compared; for example "abc123" against "abc124" shows
                // the mismatch message, provided the first passes the format check.
                if (!ValidateHelper.isEmpty(newPasswd) && !ValidateHelper.isEmpty(newPasswdConfirm)) {
                    if (!ValidateHelper.isPassword(newPasswd)) {
                        DialogUtils.showDialog(this, "密码不符合要求", false);
                    } else if (!newPasswd.equals(newPasswdConfirm)) {
                        DialogUtils.showDialog(this, "两次输入密码不一致", false);
                    } else {
                        LoginJo jo = new LoginJo();
                        jo.login_id = mPhoneNum;
                        jo.login_pwd = newPasswd;
                        HttpAgent.forgotPasswd(this, jo, R.string.reg_dlg_send_passwd, new HttpResp.HttpRespListener() {
                            @Override
                            public void onGotResp(HttpResp resq) {
                                // A null response, or a failure without errMsg, shows nothing.
                                if (resq != null && resq.success) {/*修改密码成功*/
                                    // Confirming the success dialog opens the login screen and
                                    // closes this one.
                                    DialogUtils.showDialog(ForgetpasswordActivity.this, "修改成功", null, "完成", null, new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(new Intent(ForgetpasswordActivity.this, LoginActivity.class));
                                            finish();
                                        }
                                    }, null, SweetDlgFragment.TYPE_SUCCESS);
                                } else if (resq != null && resq.errMsg != null){
                                    DialogUtils.showDialog(ForgetpasswordActivity.this, resq.errMsg, false);
                                }
                            }
                        });
                    }
                } else {
                    DialogUtils.showDialog(this, "密码不能为空", false);
                }
                break;
            }
            default:
                break;
        }
    }
}
