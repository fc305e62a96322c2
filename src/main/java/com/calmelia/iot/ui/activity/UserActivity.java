/*
 * Runs the user-centre screen as a set of pages inside one activity, switched by replacing the
 * content view. showView inflates a page through initView, which binds only that page's widgets
 * and records it in curPage, then reloads the user through updateDataAndView; updateUserView fills
 * whichever page curPage names. onClick routes clicks from every page: row clicks open sub-pages,
 * and form buttons validate input before calling HttpAgent or SMSSDK. The avatar flow chains pick
 * or camera, then crop, then upload through onActivityResult, sharing the URI and file fields
 * between those steps. MyCount drives the code countdown on both confirm pages.
 */
package com.calmelia.iot.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iot.model.UserVo;
import com.calmelia.iot.util.Constants;
import com.calmelia.iot.util.ImageUtils;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.app.base.MyActivityManager;
import com.calmelia.iotsdk.entity.jo.LoginJo;
import com.calmelia.iotsdk.entity.jo.UserJo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.persist.PersistClient;
import com.calmelia.iotsdk.util.DialogUtils;
import com.calmelia.iotsdk.util.FileUtils;
import com.calmelia.iotsdk.util.ValidateHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Extends BaseActivity and is its own click listener, so one onClick handles every page's
 * clickable views.
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page identifiers kept in curPage; initView, updateUserView, onBackPressed and MyCount all
     * branch on these values.
     */
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_CHANGE_NAME = 1;
    public static final int PAGE_CHANGE_EMAIL = 2;
    public static final int PAGE_CHANGE_EMAIL_CONFIRM = 3;
    public static final int PAGE_CHANGE_PHONE = 4;
    public static final int PAGE_CHANGE_PHONE_CONFIRM = 5;
    public static final int PAGE_CHANGE_PWD = 6;

    /**
     * No fixed layout id is supplied here; initView calls setContentView itself for each page.
     */
    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The main page is built before mCachePath is set, so nothing in showView may depend on
        // the cache path.
        showView(PAGE_MAIN);

        //以下为头像设置
        File sdFile = UserActivity.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (sdFile != null) {
            mCachePath = sdFile.getAbsolutePath();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the user every time the activity becomes visible, so the page in curPage
        // reflects edits made elsewhere.
        updateDataAndView();
    }

    /**
     * 用户中心的相关控件
     */
    private RelativeLayout user_namechange, user_emailchange,user_passwordchange,user_telephonechange,user_loginout;
    private Button btn_usernamechange,btn_emailchange,btn_changeemailconfirmreget,btn_changeemailbutton,btn_changepassword,btn_changetelephonebutton,
    			   btn_changetelephoneconfirmreget,btn_telephonechange;
    private EditText edt_usernamechange, edt_changeemail, edt_changeemailconfirm,edt_changetelephoneconfirm,edt_changetelephone,
    				 edt_oldpassword,edt_newpassword,edt_confirmpassword;
    private TextView tv_username, tv_usertelephone,tv_expressemail,tv_lockedemail,tv_changeemailconfirm,tv_changeemailconfirmreget,
    				 tv_changetelephoneconfirm,tv_changetelephoneconfirmreget,tv_lockedtelephone;
    private ImageView userImage;

    /**
     * Each case sets curPage before inflating, so later calls such as updateUserView and MyCount
     * target the new page. Views from other pages are not cleared and keep references to layouts
     * that are no longer shown.
     */
    public void initView(int tag) {
        switch (tag) {
            case PAGE_MAIN:
                this.curPage = PAGE_MAIN;
                setContentView(R.layout.activity_usercenter);

                userImage = (ImageView) this.findViewById(R.id.iv_avatar);
                user_namechange = (RelativeLayout) this.findViewById(R.id.rl_user_edit_name);
                user_emailchange = (RelativeLayout) this.findViewById(R.id.rl_user_edit_email);
                user_passwordchange = (RelativeLayout) this.findViewById(R.id.rl_user_edit_passwd);
                user_telephonechange = (RelativeLayout) this.findViewById(R.id.rl_user_edit_phone);
                user_loginout = (RelativeLayout) this.findViewById(R.id.rl_user_logout);

                tv_username = (TextView) this.findViewById(R.id.tv_user_name);
                tv_usertelephone = (TextView) this.findViewById(R.id.tv_user_phone);
                //暂时不开放手机绑定
                user_telephonechange.setVisibility(View.GONE);

                userImage.setOnClickListener(this);
                user_namechange.setOnClickListener(this);
                user_emailchange.setOnClickListener(this);
                user_passwordchange.setOnClickListener(this);
                user_telephonechange.setOnClickListener(this);
                user_loginout.setOnClickListener(this);
                break;
            case PAGE_CHANGE_NAME:
                curPage = PAGE_CHANGE_NAME;
                setContentView(R.layout.activity_usr_name);

                edt_usernamechange = (EditText) this.findViewById(R.id.edt_userchange);
                btn_usernamechange = (Button) this.findViewById(R.id.btn_userchange);

                btn_usernamechange.setOnClickListener(this);
                break;

            case PAGE_CHANGE_EMAIL:
                curPage = PAGE_CHANGE_EMAIL;
                setContentView(R.layout.activity_usr_email);
                tv_expressemail =(TextView) this.findViewById(R.id.tv_expressemail);
                tv_lockedemail =(TextView) this.findViewById(R.id.tv_lockedemail);
                edt_changeemail = (EditText) this.findViewById(R.id.edt_changeemail);
                btn_emailchange = (Button) this.findViewById(R.id.btn_emailchange);

                btn_emailchange.setOnClickListener(this);

                break;

            case PAGE_CHANGE_EMAIL_CONFIRM:
                curPage = PAGE_CHANGE_EMAIL_CONFIRM;
                setContentView(R.layout.activity_usr_emailconfirm);
                tv_changeemailconfirm = (TextView ) this.findViewById(R.id.tv_changeemailconfirm);
                btn_changeemailconfirmreget = (Button) this.findViewById(R.id.btn_changeemailconfirmreget);
                tv_changeemailconfirmreget = (TextView) this.findViewById(R.id.tv_changeemailconfirmreget);
                edt_changeemailconfirm = (EditText) this.findViewById(R.id.edt_changeemailconfirm);
                btn_changeemailbutton = (Button) this.findViewById(R.id.btn_changeemailbutton);
                // A new 60-second timer ticking once a second replaces any earlier one each time a
                // confirm page opens; the reget button's click restarts this same instance.
                myCount = new MyCount(60000,1000);
                myCount.start();

                btn_changeemailconfirmreget.setOnClickListener(this);
                btn_changeemailbutton.setOnClickListener(this);

                break;

            case PAGE_CHANGE_PHONE:
                curPage = PAGE_CHANGE_PHONE;
                setContentView(R.layout.activity_usr_mobile);
                tv_lockedtelephone =(TextView) this.findViewById(R.id.tv_lockedtelephone);
                edt_changetelephone = (EditText) this.findViewById(R.id.edt_changetelephone);
                btn_telephonechange = (Button) this.findViewById(R.id.btn_telephonechange);

                btn_telephonechange.setOnClickListener(this);

                break;

            case PAGE_CHANGE_PHONE_CONFIRM:
                curPage = PAGE_CHANGE_PHONE_CONFIRM;
                setContentView(R.layout.activity_usr_mobileconfirm);
                tv_changetelephoneconfirm = (TextView ) this.findViewById(R.id.tv_changetelephoneconfirm);
                btn_changetelephoneconfirmreget = (Button) this.findViewById(R.id.btn_changetelephoneconfirmreget);
                tv_changetelephoneconfirmreget = (TextView) this.findViewById(R.id.tv_changetelephoneconfirmreget);
                edt_changetelephoneconfirm = (EditText) this.findViewById(R.id.edt_changetelephoneconfirm);
                btn_changetelephonebutton = (Button) this.findViewById(R.id.btn_changetelephonebutton);
                myCount = new MyCount(60000,1000);
                myCount.start();

                // 去掉国家区号前的首字符
                mPhoneCountryCode = Constants.newtelephoneCountryNum.substring(1);
                btn_changetelephoneconfirmreget.setOnClickListener(this);
                btn_changetelephonebutton.setOnClickListener(this);

                break;

            case PAGE_CHANGE_PWD:
                curPage = PAGE_CHANGE_PWD;
                setContentView(R.layout.activity_usr_passwd);
                edt_oldpassword = (EditText) this.findViewById(R.id.edt_oldpassword);
                edt_newpassword = (EditText) this.findViewById(R.id.edt_newpassword);
                edt_confirmpassword = (EditText) this.findViewById(R.id.edt_confirmpassword);
                btn_changepassword = (Button) this.findViewById(R.id.btn_changepassword);

                btn_changepassword.setOnClickListener(this);

                break;

            default:
                break;
        }

    }


    /**
     * 界面渲染，更新数据、更新视图
     */
    private UserVo mUser;
    /**
     * Gets the user through two paths: the value PersistClient returns directly, which is shown at
     * once if non-null, and the listener, which replaces mUser and redraws on success. A failed
     * response only shows its error message.
     */
    private void updateDataAndView() {
        UserJo userJo = PersistClient.getUserJo(UserActivity.this, 0,
                new HttpResp.HttpRespListener() {
                    @Override
                    public void onGotResp(HttpResp resq) {
                        if (resq != null && resq.success) {
                            // The fetched user is read from the EXTRA_RESP_USER_JO extra of the
                            // response.
                            mUser = new UserVo((UserJo) resq.extras.get(HttpAgent.EXTRA_RESP_USER_JO));
                            updateUserView(mUser);
                        } else {
                            DialogUtils.showDialog(UserActivity.this,resq.errMsg,false);
                        }
                    }
                });
        if (userJo != null) {
            mUser = new UserVo(userJo);
            updateUserView(mUser);
        }
    }
    private void updateUserView(UserVo userVo) {
        // A null user leaves the page untouched. Only widgets of the page in curPage are written,
        // because the other pages' fields may be unbound or stale.
        if (userVo != null) {
            switch (curPage) {
                case PAGE_MAIN:
                    // A null or empty name and mobile each fall back to a fixed placeholder text
                    // instead of a blank label.
                    if (userVo.name != null && !userVo.name.equals("")) {
                        tv_username.setText(userVo.name);
                    } else {
                        tv_username.setText("匿名");
                    }
                    if (userVo.mobile != null && !userVo.mobile.equals("")) {
                        tv_usertelephone.setText(userVo.mobile);
                    } else {
                        tv_usertelephone.setText("未绑定手机");
                    }
                    showUserAvatar();
                    break;

                case PAGE_CHANGE_NAME:
                    edt_usernamechange.setText(userVo.name);
                    break;

                case PAGE_CHANGE_EMAIL:
                    // Reads mUser rather than the parameter; every shown caller passes mUser, so
                    // both hold the same object.
                    if(mUser != null && mUser.email != null && !mUser.email.equals("")) {
                        tv_lockedemail.setText(mUser.email);
                    }else{
                        tv_lockedemail.setText("");
                        tv_expressemail.setText("未绑定邮箱");
                    }
                    break;

                case PAGE_CHANGE_EMAIL_CONFIRM:
                    String email = "";
                    if (mUser != null) {
                        email = (mUser.email != null ? mUser.email : "");
                    }
                    // A missing email yields an empty string inside the sentence, not the text
                    // "null".
                    tv_changeemailconfirm.setText("验证码已发送到您" + email + "的邮箱");
                    break;

                case PAGE_CHANGE_PHONE:
                    String mMobile="";
                    if (mUser != null) {
                        mMobile=(mUser.mobile != null ? mUser.mobile : "");
                    }
                    tv_lockedtelephone.setText(mMobile);
                    break;

                case PAGE_CHANGE_PHONE_CONFIRM:
                    String mMobile_second="";
                    if (mUser != null) {
                        mMobile_second=(mUser.mobile != null ? mUser.mobile : "");
                    }
                    tv_changetelephoneconfirm.setText("短信验证码已发送到您"+mMobile_second+"的手机");
                    break;

                default:
                    break;

            }
        }

    }

    /**
     * 在切换界面时重新加载视图
     * @param tag
     */
    private int curPage;
    /**
     * Order matters: initView must bind the new widgets and set curPage before updateDataAndView
     * writes into them.
     */
    private void showView(int tag) {
        initView(tag);
        updateDataAndView();
    }

    /**
     * View的点击事件
     *
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_avatar:
                // The item order fixes the indexes imageChooseItem tests: 0 opens the album and 1
                // opens the camera.
                CharSequence[] items = {getString(R.string.img_from_album), getString(R.string.img_from_camera)};
                imageChooseItem(items);
                break;

            case R.id.rl_user_edit_name:
                showView(PAGE_CHANGE_NAME);
                break;

            case R.id.rl_user_edit_email:
                showView(PAGE_CHANGE_EMAIL);
                break;

            case R.id.rl_user_edit_phone:
                showView(PAGE_CHANGE_PHONE);
                break;

            case R.id.rl_user_edit_passwd:
                // Only a null mobile blocks the password page; an empty string passes this check.
                if(mUser == null || mUser.mobile==null){
                    DialogUtils.showDialog(UserActivity.this,"请先绑定手机号！",false);
                }else{
                    showView(PAGE_CHANGE_PWD);
                }
                break;

            case R.id.rl_user_logout:
                // The logout confirmation runs its Runnable only when confirmed. It clears the
                // stored login, starts LoginActivity, then finishes every tracked activity except
                // LoginActivity, so back cannot return here.
                DialogUtils.showDialog(UserActivity.this, "真的要注销吗？", null, "", "", new Runnable() {
                    @Override
                    public void run() {
                            // 注销操作相关信息的修改
                            PersistClient.clearLogout(UserActivity.this);
                            startActivity(new Intent(UserActivity.this, LoginActivity.class));
                            MyActivityManager.getInstance().finishTaskExceptOne(LoginActivity.class);
                    }
                },null,3);
                break;

            case R.id.btn_emailchange:

                String newEmail = edt_changeemail.getText().toString().trim();
                String oldEmail = "";
                if (mUser != null) {
                    oldEmail = (mUser.email != null ? mUser.email : "");
                }

                // Checks run in order and each failure breaks out: empty input, bad format, then
                // the same address as the current one. For example, entering the already bound
                // address reaches the third dialog and sends nothing.
                if (ValidateHelper.isEmpty(newEmail)) {
                    DialogUtils.showDialog(UserActivity.this, "输入不能为空", false);
                    break;
                } else if (!ValidateHelper.isEmail(newEmail)) {
                    DialogUtils.showDialog(UserActivity.this, "请正确填写邮箱", false);
                    break;
                } else if (newEmail.equals(oldEmail)) {
                    DialogUtils.showDialog(UserActivity.this, "您已绑定此邮箱", false);
                    break;
                }

                // Only user_email is set on the update object, so just that field is sent.
                UserJo userJo = new UserJo();
                userJo.user_email = newEmail;
                HttpAgent.updateUserInfo(UserActivity.this, userJo,
                        R.string.loading_text, new HttpResp.HttpRespListener() {
                            @Override
                            public void onGotResp(HttpResp resq) {
                                if (resq != null && resq.success) {
                                    DialogUtils.showDialog(UserActivity.this,"修改成功",true,new Runnable(){
                                        @Override
                                        public void run() {
                                            // Returning to the main page through showView also
                                            // reloads the user, so the new value appears there.
                                            showView(PAGE_MAIN);
                                        }
                                    });
                                } else {
                                    DialogUtils.showDialog(UserActivity.this,resq.errMsg,false);
                                }

                            }
                        });
                break;
            case R.id.btn_changeemailconfirmreget:
                // Restarts the countdown and swaps the reget button for the countdown label;
                // MyCount.onFinish swaps them back after 60 seconds.
                myCount.start();
                tv_changeemailconfirmreget.setVisibility(View.VISIBLE);
                btn_changeemailconfirmreget.setVisibility(View.GONE);
                break;
            case R.id.btn_changeemailbutton:

                String emailconfirm = edt_changeemailconfirm.getText().toString().trim();
                // A valid code only disables the submit and reget buttons; nothing in this handler
                // sends the code anywhere.
                if(ValidateHelper.isEmpty(emailconfirm)){
                    DialogUtils.showDialog(UserActivity.this,"验证码不能为空",false);
                }else if(!ValidateHelper.isEmailCaptcha(emailconfirm)){
                    DialogUtils.showDialog(UserActivity.this,"请正确输入验证码",false);

                }else{
                    btn_changeemailbutton.setEnabled(false);
                    btn_changeemailconfirmreget.setEnabled(false);
                }
                break;
            case R.id.btn_changetelephoneconfirmreget:
                myCount.start();
                tv_changetelephoneconfirmreget.setVisibility(View.VISIBLE);
                btn_changetelephoneconfirmreget.setVisibility(View.GONE);
                // The code is requested for the currently bound mobile, not for a newly entered
                // number, using the country code prepared in initView.
                String mobile="";
                if(mUser != null ){
                    mobile = (mUser.mobile != null ? mUser.mobile : "");
                }
                SMSSDK.getVerificationCode(mPhoneCountryCode, mobile);
                // The progress dialog stays up until something hides it; SMSSDK reports its
                // outcome through its own event handlers.
                showProgress(R.string.reg_dlg_get_captha);
                break;
            case R.id.btn_changetelephonebutton:
                String  texcaptcha= edt_changetelephoneconfirm.getText().toString().trim();
                if(ValidateHelper.isEmpty(texcaptcha)){
                    DialogUtils.showDialog(UserActivity.this,"请输入验证码",false);
                }else if(!ValidateHelper.isSMSCaptcha(texcaptcha)){
                    DialogUtils.showDialog(UserActivity.this,"请正确输入验证码",false);
                }else{
                    btn_changetelephonebutton.setEnabled(false);
                    String telephonenumber="";
                    if(mUser != null ){
                        telephonenumber = (mUser.mobile != null ? mUser.mobile : "");
                    }
                    // Sends the entered code for the current mobile; disabling the button first
                    // blocks repeated submits while the check is pending.
                    SMSSDK.submitVerificationCode(mPhoneCountryCode,telephonenumber , texcaptcha);
                    showProgress(R.string.reg_dlg_check_captcha);

                }
                break;
            case R.id.btn_userchange:
                // Unlike the email and password inputs, the name is not trimmed, so surrounding
                // spaces are sent as typed.
                String sendusername = edt_usernamechange.getText().toString();
                if(ValidateHelper.isEmpty(sendusername)){
                    DialogUtils.showDialog(UserActivity.this,"输入不能为空",false);
                }else{
                UserJo userJo_second = new UserJo();
                userJo_second.user_name = sendusername;
                HttpAgent.updateUserInfo(UserActivity.this, userJo_second, R.string.loading_text, new HttpResp.HttpRespListener() {
                    @Override
                    public void onGotResp(HttpResp resq) {
                        if (resq.success) {
                            DialogUtils.showDialog(UserActivity.this, "修改成功", true, new Runnable() {
                                @Override
                                public void run() {
                                    showView(PAGE_MAIN);
                                }
                            });
                        } else {
                            DialogUtils.showDialog(UserActivity.this,resq.errMsg,false);
                        }
                    }
                });
                }
                break;

            case R.id.btn_changepassword:
                String oldPwd = edt_oldpassword.getText().toString().trim();
                String newPwd = edt_newpassword.getText().toString().trim();
                String cfmpwd = edt_confirmpassword.getText().toString().trim();
                // Validation order: all three fields non-empty, new password accepted by
                // ValidateHelper.isPassword, then confirmation equal to the new password.
                if(ValidateHelper.isEmpty(oldPwd) || ValidateHelper.isEmpty(newPwd) || ValidateHelper.isEmpty(cfmpwd)){
                   DialogUtils.showDialog(UserActivity.this,"输入不能为空",false);
                }else if(!ValidateHelper.isPassword(newPwd)){
                    DialogUtils.showDialog(UserActivity.this,"密码不符合要求",false);
                }else if(newPwd != null && !newPwd.equals(cfmpwd)){
                    DialogUtils.showDialog(UserActivity.this,"两次输入密码不一致",false);
                }else{
                    // The request carries the old password for the server to verify along with the
                    // new one.
                    LoginJo loginJo=new LoginJo();
                    loginJo.login_pwd_old=oldPwd;
                    loginJo.login_pwd=newPwd;

                    HttpAgent.updatePasswd(UserActivity.this, loginJo, R.string.loading_text, new HttpResp.HttpRespListener() {
                        @Override
                        public void onGotResp(HttpResp resq) {
                            if (resq.success) {
                                DialogUtils.showDialog(UserActivity.this,"修改成功",true,new Runnable() {
                                    @Override
                                    public void run() {
                                        showView(PAGE_MAIN);
                                    }
                                });
                            } else {
                                DialogUtils.showDialog(UserActivity.this,resq.errMsg,false);
                            }
                        }
                    });
                }

                break;

            default:
                break;
        }

    }


    /**
     * 头像显示
     */
    public void showUserAvatar() {
        // Without a user or image URL the bundled default avatar is shown; with a URL, Picasso
        // loads it asynchronously and falls back to the same default if loading fails.
        if (mUser == null || mUser.imgUrl == null) {
            userImage.setImageResource(R.drawable.avatar_default);
        } else {
            Picasso.with(UserActivity.this).load(mUser.imgUrl).error(R.drawable.avatar_default).into(userImage);

        }
    }

    /**
     * 头像设置
     */

    // 请求裁剪的识别码
    public static final int REQUEST_CODE_CROP = 0;
    // 用于打开相机的识别码
    public static final int REQUEST_CODE_CAMERA = 1;
    // 用于选择图片的识别码
    public static final int REQUEST_CODE_PICK = 2;
    // 裁剪尺寸
    private static final int CROP = 200;
    // 原始图片的路径
    private Uri origUri;
    // 裁剪后图片的路径
    private Uri cropUri;
    // 头像图片的文件
    private File protraitFile;
    // 头像图片的文件路径
    private String protraitPath;
    // 头像的图片内容, bitmap格式
    private Bitmap protraitBitmap;
    // 头像图片在本地缓存的路径
    private String mCachePath;

    /**
     * 创建裁剪后头像的图片URI
     */
    private Uri getUploadTempFile(Uri uri) {
        // Returns null when no cache directory exists; startActionCrop still launches the crop
        // intent, with a null output extra.
        if (mCachePath == null) {
            DialogUtils.showDialog(UserActivity.this, "无法保存上传的头像，请检查SD卡是否挂载", false);
            return null;
        }
        // 用当前时间给取得的图片命名
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // Tries the non-standard URI resolver first and falls back to the standard media lookup
        // only when that gives an empty path.
        String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

        // 如果是标准Uri
        if (ValidateHelper.isEmpty(thePath)) {
            thePath = ImageUtils.getAbsoluteImagePath(UserActivity.this, uri);
        }
        String ext = FileUtils.getFileFormat(thePath);
        // The crop file keeps the source image's extension, or jpg when none can be found.
        ext = ValidateHelper.isEmpty(ext) ? "jpg" : ext;
        StringBuilder cropFileName = new StringBuilder();
        cropFileName.append("_crop_");
        // A fourteen-digit timestamp to the second keeps names distinct unless two crops start
        // within the same second.
        cropFileName.append(dateFormat.format(new Date()));
        cropFileName.append(".");
        cropFileName.append(ext);
        // 裁剪头像的绝对路径
        protraitPath = mCachePath + cropFileName.toString();
        protraitFile = new File(protraitPath);
        cropUri = Uri.fromFile(protraitFile);
        return cropUri;
    }

    /**
     * 拍照后保存的URI
     */
    private Uri getCameraTempFile() {
        if (mCachePath == null) {
            DialogUtils.showDialog(UserActivity.this, "无法保存上传的头像，请检查SD卡是否挂载", false);
            return null;
        }
        // 保存路径
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        StringBuilder cameraFileName = new StringBuilder();
        cameraFileName.append("_camera_");
        cameraFileName.append(dateFormat.format(new Date()));
        cameraFileName.append(".jpg");
        // 拍照图片的绝对路径
        protraitPath = mCachePath + cameraFileName.toString();
        protraitFile = new File(protraitPath);
        cropUri = Uri.fromFile(protraitFile);
        // origUri is kept so the camera result handler can crop the same file the camera wrote.
        origUri = cropUri;
        return cropUri;
    }

    /**
     * ImageView的点击事件转发
     * @param items
     *
     */
        public void imageChooseItem(CharSequence[] items) {

            // The dialog is built freshly on each avatar click; tapping outside dismisses it
            // without starting either flow.
            AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("上传头像")
                .setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {

                    if (item == 0) {
                        startImagePick();
                    } else if (item == 1) {
                        startActionCamera();
                    }
                }

        }).create();
        imageDialog.setCanceledOnTouchOutside(true);
        imageDialog.show();
    }

    /**
     * 选择图片裁剪
     *
     */
    private void startImagePick() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        // Opens the external image gallery; the chosen image's URI arrives in onActivityResult as
        // the result intent's data.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * 相机拍照后裁剪
     *
     */
    private void startActionCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to the given URI, so the result intent is not read for
        // the camera request.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 调用照片裁剪
     *
     * @param uri
     */
    private void startActionCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Crop parameters ask for a square output scaled to CROP by CROP pixels, written to the
        // file from getUploadTempFile.
        intent.putExtra("output", getUploadTempFile(uri));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP);
        intent.putExtra("outputY", CROP);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, REQUEST_CODE_PICK);
    }

    /**
     * 选择图片或相机拍照回调
     *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving any earlier path and file fields as
        // they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CROP:
                    startActionCrop(data.getData());
                    break;
                case REQUEST_CODE_CAMERA:
                    startActionCrop(origUri);
                    break;
                case REQUEST_CODE_PICK:
                    // The upload starts 200 ms after the crop result rather than immediately.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doUploadUserImg();
                        }
                    }, 200);
                    break;
            }
        }
    }

    /**
     * 更新头像
     *
     */
    private void doUploadUserImg() {

        // 取得保存好的图片的缩略图
        if (!ValidateHelper.isEmpty(protraitPath) && protraitFile.exists()) {
            // The file is checked for existence before a thumbnail is loaded; the thumbnail only
            // gates the upload, while the file at protraitPath is what gets sent.
            protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, CROP, CROP);

        } else {
            Toast.makeText(this, "图片上传失败", Toast.LENGTH_SHORT).show();
        }

        // 上传
        if (protraitBitmap != null) {
            // 上传头像

            HttpAgent.uploadImg(UserActivity.this, protraitPath, R.string.loading_uploadimg, new HttpResp.HttpRespListener() {

                @Override
                public void onGotResp(HttpResp resp) {
                    if (resp.success) {
                        //更新图像

                        UserJo updateUser = new UserJo();
                        final String url = (String) resp.getExtras().get(HttpAgent.EXTRA_RESP_USER_IMGURL);
                        updateUser.user_img=url;
                        // Passes 0 as the loading text id instead of a string resource, unlike the
                        // other update calls here.
                        HttpAgent.updateUserInfo(UserActivity.this, updateUser,0, new HttpResp.HttpRespListener() {
                            @Override
                            public void onGotResp(HttpResp resp) {
                                if (resp.success) {
                                    DialogUtils.showDialog(UserActivity.this, "上传成功", true);
                                    mUser.imgUrl = url;
                                    updateUserView(mUser);
                                } else {
                                    DialogUtils.showDialog(UserActivity.this, resp.errMsg, false);
                                }
                            }
                        });
                    } else {
                        DialogUtils.showDialog(UserActivity.this, resp.errMsg, false);
                    }

                }
            });

        }

    }


    /**
     *验证码相关设置
     */
    private EventHandler mEventHandler;
    private String mPhoneCountryCode;
    private boolean isSDKRunning = false;
    private MyCount myCount ; //倒计时设置

    @Override
    public void onBackPressed() {
        // The main page keeps the default back behaviour; every sub-page returns to the main page,
        // which rebuilds it and reloads the user.
        switch(curPage){
            case PAGE_MAIN:
                super.onBackPressed();
                break;
            case PAGE_CHANGE_NAME:
            case PAGE_CHANGE_EMAIL:
            case PAGE_CHANGE_EMAIL_CONFIRM:
            case PAGE_CHANGE_PWD:
                showView(PAGE_MAIN);
                break;
            case PAGE_CHANGE_PHONE:
            case PAGE_CHANGE_PHONE_CONFIRM:
                if (isSDKRunning) {
                    SMSSDK.unregisterEventHandler(mEventHandler);
                }
                showView(PAGE_MAIN);
                break;
        }
    }



    /**
     * 验证码获取时的时间相关设置
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture,long countDownInterval) {
            super(millisInFuture,countDownInterval);
        }
        @Override
        public void onFinish() {
            if(curPage == PAGE_CHANGE_EMAIL_CONFIRM){
                tv_changeemailconfirmreget.setVisibility(View.GONE);
                btn_changeemailconfirmreget.setVisibility(View.VISIBLE);
            }else if(curPage == PAGE_CHANGE_PHONE_CONFIRM){
                tv_changetelephoneconfirmreget.setVisibility(View.GONE);
                btn_changetelephoneconfirmreget.setVisibility(View.VISIBLE);
            }


        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 59,400 ms left gives 59. The first tick can arrive with
            // nearly the full 60,000 ms and give 60, which is replaced by 59 so the label never
            // shows 60.
            long second= millisUntilFinished/1000;
            if(curPage == PAGE_CHANGE_EMAIL_CONFIRM){
                tv_changeemailconfirmreget.setText(second+"秒");
                if(second == 60){
                    tv_changeemailconfirmreget.setText("59秒");
                }
                Log.i("PDA",(millisUntilFinished/1000)+"");
            }else if(curPage == PAGE_CHANGE_PHONE_CONFIRM){
                tv_changetelephoneconfirmreget.setText(second+"秒");
                if(second == 60){
                    tv_changetelephoneconfirmreget.setText("59秒");
                }
                Log.i("PDA",(millisUntilFinished/1000)+"");
            }
        }
    }


}
