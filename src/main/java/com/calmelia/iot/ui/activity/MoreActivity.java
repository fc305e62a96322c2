/*
 * Shows a menu screen with the user's name and avatar, plus rows that open other screens, a shop
 * link, sharing and two ways to add a device. Every onStart reloads the user through PersistClient
 * and renders it, both from the value returned at once and from the listener when a response
 * carries a user. The scan row starts a QR scanner whose result comes back through
 * onActivityResult into doBindShareDevice. That method validates the code, asks for confirmation,
 * checks locally stored devices and only then calls HttpAgent.bindDev. Adding a device directly
 * first shows a warning until the user confirms it once, and the seen flag is persisted in
 * ConfigPo.
 */
package com.calmelia.iot.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iot.app.base.MainApplication;
import com.calmelia.iot.consts.AppConsts;
import com.calmelia.iot.model.UserVo;
import com.calmelia.iot.util.ShareUtils;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.app.fragment.SweetDlgFragment;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.entity.jo.UserJo;
import com.calmelia.iotsdk.entity.po.ConfigPo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.persist.PersistClient;
import com.calmelia.iotsdk.persist.SPHelper;
import com.calmelia.iotsdk.util.DialogUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.picasso.Picasso;

public class MoreActivity extends BaseActivity {

	/**
	 * Separator for shared-device codes of the form id;name;epochSeconds.
	 */
	public static final String DELIMITER = ";";
	@Bind(R.id.iv_avatar) ImageView ivAvatar;
	@Bind(R.id.iv_avatar_circle_bg) ImageView ivAvatarCircleBg;
	@Bind(R.id.tv_user_name) TextView tvUserName;
	@Bind(R.id.rl_user_info) RelativeLayout rlUserInfo;
	@Bind(R.id.iv_shop) ImageView ivShop;
	@Bind(R.id.rl_shop) RelativeLayout rlShop;
	@Bind(R.id.iv_device) ImageView ivDevice;
	@Bind(R.id.rl_dev_man) RelativeLayout rlDevMan;
	@Bind(R.id.rl_dev_add) RelativeLayout rlDevAdd;
	@Bind(R.id.iv_settings) ImageView ivSettings;
	@Bind(R.id.rl_settings) RelativeLayout rlSettings;
	@Bind(R.id.rl_help) RelativeLayout rlHelp;
	@Bind(R.id.rl_feedback) RelativeLayout rlFeedback;
	@Bind(R.id.rl_about) RelativeLayout rlAbout;

    @Bind(R.id.ll_root_more) LinearLayout llRootMore;
    @Bind(R.id.rl_dev_scan) RelativeLayout rlDevScan;

    @Override
	protected int getLayoutResId() {
		return R.layout.activity_more;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initShareSDK();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopShareSDK();
	}
    protected void initShareSDK(){
	}

	protected void stopShareSDK(){
	}

	/**
	 * Last user rendered; replaced on each load that yields a user.
	 */
	private UserVo mUser;

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not only on create, so the header is refreshed each time the screen
		// comes back to the front.
		updateDataAndView();
	}



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null when the request code is not the scanner's, which is
        // the else branch. Null contents mean the scan was cancelled.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Log.d("ZXING", "Cancelled scan");
            } else {
                String resultTxt = result.getContents();
                Log.d("ZXING", "Scanned: " + resultTxt);
                doBindShareDevice(resultTxt); // 绑定设备
            }
        } else {
            Log.d("ZXING", "Weird");
        }
    }

    private void doBindShareDevice(String resultTxt) {
        // String.split drops trailing empty parts, so "id;name;" gives two parts and is rejected,
        // while "id;name;123;" gives three and passes.
        if (TextUtils.isEmpty(resultTxt) || resultTxt.split(DELIMITER).length != 3) {
            Toast.makeText(MoreActivity.this, R.string.toast_error_barcode, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            String[] info = resultTxt.split(DELIMITER);
            final String devId = info[0];
            final String devName = info[1];
            // The third part must be whole seconds since the epoch that fit in an int. Anything
            // else throws NumberFormatException, which is caught below and shows the same error
            // toast.
            int timeStamp = Integer.parseInt(info[2]);
            long now = System.currentTimeMillis() / 1000;

            // Codes expire 300 seconds after their timestamp. With now 1000 and timestamp 701 the
            // difference is 299 and binding proceeds; with 700 it is 300 and the code is rejected.
            // A timestamp later than now gives a negative difference and is accepted.
            if((now - timeStamp) >= 300){	// 大于5分钟  过期
                Toast.makeText(MoreActivity.this, R.string.toast_error_barcode_expired, Toast.LENGTH_SHORT).show();
            }else{
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showDialog(MoreActivity.this, "提示",
                                String.format("是否要添加设备\"%s\"?", devName), "", "", new Runnable() {
                                    @Override
                                    public void run() {
                                        // The duplicate check runs only after the user confirms,
                                        // and it reads the locally persisted device list, not the
                                        // server.
                                        if (isDevBinded(devId)) {
                                            DialogUtils.showDialog(MoreActivity.this, "您已绑定过该设备", Boolean.valueOf(false));
                                        } else {
                                            DevJo jo = new DevJo();
                                            jo.device_id = devId;
                                            jo.user_state = "1";
                                            // bindDev is given the loading string to show while
                                            // the request runs. The listener then shows either a
                                            // success dialog or the server's error message.
                                            HttpAgent.bindDev(MoreActivity.this, jo, R.string.loading_bind, new HttpResp.HttpRespListener() {
                                                @Override
                                                public void onGotResp(HttpResp resp) {
                                                    if (resp.success) {
                                                        DialogUtils.showDialog(MoreActivity.this, "绑定成功", Boolean.valueOf(true));
                                                    } else {
                                                        DialogUtils.showDialog(MoreActivity.this, resp.errMsg, Boolean.valueOf(false));
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }, null, SweetDlgFragment.TYPE_NORMAL);

                    }
                }, 200);
            }
        } catch (NumberFormatException e) {
            Toast.makeText(MoreActivity.this, R.string.toast_error_barcode, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Linear scan by exact, case-sensitive device_id. It returns false for a null or empty stored
     * list and skips entries whose id is empty.
     */
    private boolean isDevBinded(String id) {
        DevJo[] devJos = PersistClient.getDevJos(this);
        if (devJos != null && devJos.length > 0) {
            for (int i = 0; i < devJos.length; i++) {
                if (!TextUtils.isEmpty(devJos[i].device_id) && devJos[i].device_id.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }


    @OnClick({R.id.iv_avatar_circle_bg, R.id.tv_user_name, R.id.rl_user_info}) void onUserClick(){
		startActivity(new Intent(this, UserActivity.class));
	}

	@OnClick(R.id.rl_shop) void onShopClick(){
        // Opens the shop address with ACTION_VIEW, so whichever app handles that URL shows it.
        Uri uri = Uri.parse(AppConsts.URL_SHOP_BUY);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
	}

	@OnClick(R.id.rl_dev_man) void onDevManagerClick(){
		startActivity(new Intent(this, ManageDevicesActivity.class));
	}

	@OnClick(R.id.rl_dev_add) void onDevAddClick(){
        // 在添加设备前弹窗提示
        ConfigPo config = SPHelper.doRead(this, ConfigPo.class);
        // The warning shows when no config is stored, or its flag is empty or "0"; any other flag
        // value goes straight to the bind screen.
        if(config == null || TextUtils.isEmpty(config.noticeAddDeviceFlag) || config.noticeAddDeviceFlag.equals("0") ){
            if( config == null ){
                config = new ConfigPo();
            }
            // The flag is set only on the in-memory copy and saved in the confirm callback. If
            // confirm never runs, the stored flag is unchanged and the warning appears again on
            // the next tap.
            config.noticeAddDeviceFlag = "1";
            // A final reference is needed because the anonymous Runnable captures it.
            final ConfigPo finalConfig = config;
            DialogUtils.showDialog(this, "提示", "您一旦添加设备，原用户将自动被解绑", "", "", new Runnable() {
                @Override
                public void run() {
                    SPHelper.doSave(MoreActivity.this, finalConfig );
                    startActivity(new Intent(MoreActivity.this, MainApplication.BIND_ACTIVITY));
                }
            }, null, SweetDlgFragment.TYPE_WARNING);
        }else{
            startActivity(new Intent(this, MainApplication.BIND_ACTIVITY));
        }


	}


	/**
	 * Decoding is limited to QR formats and rotation is allowed; the result returns through
	 * onActivityResult.
	 */
	@OnClick(R.id.rl_dev_scan) void onDevScanClick(){
        new IntentIntegrator(this)
                .setCaptureActivity(QRCodeCaptureActivity.class)
                .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES)
                .setOrientationLocked(false)
                .initiateScan();
	}

    @OnClick(R.id.rl_settings) void onSettingClick(){
		startActivity(new Intent(this, SettingManageActivity.class));
	}
	@OnClick(R.id.rl_feedback) void onFeedBackClick(){
		startActivity(new Intent(this, FeedbackActivity.class));
	}

	@OnClick(R.id.rl_help) void onHelpClick(){
        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra("title", "帮助");
        // Opens the help page in WebViewActivity, passing the page title and address as extras.
        i.putExtra("mUrl",AppConsts.URL_HELP);
        startActivity(i);
    }

    @OnClick(R.id.rl_about) void onAboutClick(){
		startActivity(new Intent(this, AboutActivity.class));
	}


    @OnClick(R.id.btn_toolbar_share) void onShareClick(){
        ShareUtils.showShare(MoreActivity.this);
    }

	private void updateDataAndView() {
		// The returned value, possibly null, is rendered right below. The listener renders again
		// when a response carries a user and shows the error message on failure, so one call can
		// update the view twice.
		UserJo jo =	PersistClient.getUserJo(MoreActivity.this, 0, new HttpResp.HttpRespListener() {
			@Override
			public void onGotResp(HttpResp resq) {
				if (resq.success) {
					UserJo jo = (UserJo) resq.extras.get(HttpAgent.EXTRA_RESP_USER_JO);
					if (jo != null) {
						mUser = new UserVo(jo);
						updateView(mUser);
					}
				} else {
					DialogUtils.showDialog(MoreActivity.this, resq.errMsg, false);
				}
			}
		});
		if(jo != null){
			mUser = new UserVo(jo);
			updateView(mUser);
		}
	}

	private void updateView(UserVo user) {
		// tvUserName is null once the binder's unbind has run, so a response that arrives after
		// teardown changes nothing here.
		if (user != null && tvUserName != null) {
			// A null or empty name shows the anonymous label instead.
			if (user.name != null && !user.name.equals("")) {
				tvUserName.setText(user.name);
			} else {
				tvUserName.setText("匿名");
			}
			// Picasso falls back to the default avatar if loading fails, and a null URL sets that
			// avatar directly.
			if (user.imgUrl != null) {
                Picasso.with(this).load(user.imgUrl).error(R.drawable.avatar_default).into(ivAvatar);
			} else {
				ivAvatar.setImageResource(R.drawable.avatar_default);
			}
		}
	}

}
