/*
 * Login screen: it checks that both account and password are filled in and sends them to the
 * server. On success it fetches the user info, then opens the main screen and closes itself. A
 * failure from either request shows in a dialog, and the user stays here. The remember checkbox
 * writes the auto-login flag to app settings as soon as it is clicked, and the startup screen
 * reads that flag later. Two text links open registration and password recovery, and a message
 * callback turns four of its message codes into toasts.
 */
package com.calmelia.iot.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iot.model.AppSettings;
import com.calmelia.iot.util.PersistHelper;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.entity.jo.LoginJo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.util.DialogUtils;

public class LoginActivity extends BaseActivity implements Handler.Callback, View.OnClickListener
{

	/**
	 * Message codes for handleMessage. USERID_FOUND, AUTH_CANCEL, AUTH_ERROR and AUTH_COMPLETE
	 * each map to a toast, while MSG_LOGIN and any other value fall to the default and do nothing.
	 */
	private static final int MSG_USERID_FOUND	= 1;
	private static final int MSG_LOGIN			= 2;
	private static final int MSG_AUTH_CANCEL	= 3;
	private static final int MSG_AUTH_ERROR		= 4;
	private static final int MSG_AUTH_COMPLETE	= 5;
	
	private Button btn_login, btn_handle;
	private EditText edt_username, edt_password;
	private TextView tv_quickup, tv_forgetp;
	private CheckBox cb_rememberp;
	private ImageView sinaLoginBtn;
	private ImageView qqLoginBtn;
	private View mRootView;
	
	private String userName;
	
	/**
	 * Set false in onResume and true in onStop, so it tells whether the screen has gone past
	 * onStop.
	 */
	private boolean isLoginStop = false;
	
	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_login;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		initView();
		initListener();
		
	}
	@Override
	protected void initView() 
	{
		btn_login = (Button) findViewById(R.id.btn_login);
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_password = (EditText) findViewById(R.id.edt_password);
		tv_quickup = (TextView) findViewById(R.id.tv_quickup);
		tv_forgetp = (TextView) findViewById(R.id.tv_forgetp);
		cb_rememberp = (CheckBox) findViewById(R.id.cb_rememberp);
		mRootView = findViewById(R.id.root_login);
		
		// 显示默认账号
		edt_username.setText(userName);
		// The checkbox starts from the saved auto-login flag, so it shows the same setting the
		// startup screen will use.
		cb_rememberp.setChecked(PersistHelper.readAppSettings(getApplicationContext()).isAutoLogin() );
	}
	private void initListener() 
	{
		btn_login.setOnClickListener(this);
		tv_quickup.setOnClickListener(this);
		tv_forgetp.setOnClickListener(this);
		cb_rememberp.setOnClickListener(this);
		
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		isLoginStop = false;
		
		// The background is set on each resume and released in onStop, so the two calls pair up
		// over the time the screen is visible.
		setBackgroud(mRootView, R.drawable.bg_main);
	}
	@Override
	protected void onStop()
	{
		isLoginStop = true;
		recycleBackgroud(mRootView);
		super.onStop();
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.btn_login:
			// Both fields are trimmed, so input of only spaces counts as empty. The account check
			// runs first, so with both fields blank only the account prompt appears.
			String nameStr = edt_username.getText().toString().trim();
			String pwStr = edt_password.getText().toString().trim();
			if( TextUtils.isEmpty(nameStr) )
			{
				DialogUtils.showDialog(this, "请输入账号", false);
				break;
			}
			if( TextUtils.isEmpty(pwStr) )
			{
				DialogUtils.showDialog(this, "请输入密码", false);
				break;
			}
			
			LoginJo loginJo = new LoginJo();
			loginJo.login_id = nameStr;
			loginJo.login_pwd = pwStr;
			
			// The user-info request starts only after login succeeds. The main screen opens only
			// when both requests succeed, and finish() then removes this screen so back does not
			// return to it.
			HttpAgent.login(this, loginJo, R.string.loading_text, new HttpResp.HttpRespListener() {
				
				@Override
				public void onGotResp(HttpResp resq) 
				{
					if( !resq.success )
					{
						DialogUtils.showDialog(LoginActivity.this, resq.errMsg, false);
					}
					else
					{
						HttpAgent.getUserInfo(LoginActivity.this, 0, new HttpResp.HttpRespListener() {
							
							@Override
							public void onGotResp(HttpResp resq) {
								
								if( resq.success )
								{
									startActivity( new Intent(LoginActivity.this, MainActivity.class) );
									LoginActivity.this.finish();		
								}
								else 
								{
									DialogUtils.showDialog(LoginActivity.this, resq.errMsg, false);
								}
							}
						});
					}
				}
			});
			
			break;
		case R.id.cb_rememberp:
			//回写到sp中
			AppSettings settings = new AppSettings();
			settings.setAutoLogin( cb_rememberp.isChecked() );
			PersistHelper.saveAppSettings(getApplicationContext(), settings);
			break;
		case R.id.tv_quickup:
			startActivity( new Intent(LoginActivity.this, RegisterActivity.class) );
			break;
		case R.id.tv_forgetp:
			startActivity( new Intent(LoginActivity.this, ForgetpasswordActivity.class) );
			break;
		default:
			break;
		}
		
	}

	@Override
	public boolean handleMessage(Message msg) 
	{
		switch(msg.what) 
		{
			case MSG_USERID_FOUND: 
			{
				Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_AUTH_CANCEL: 
			{
				Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_AUTH_ERROR: 
			{
				Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_AUTH_COMPLETE: 
			{
				Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
			}
			break;
			default:
			break;
		}
		// Returning false tells the Handler the message was not consumed, so its own handleMessage
		// runs after this one.
		return false;
	}
}
