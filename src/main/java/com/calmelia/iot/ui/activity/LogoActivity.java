/*
 * Startup screen: on every start it asks the server for the newest app version, then either offers
 * an update or moves on to login. Moving on means auto-login with saved credentials when the
 * auto-login flag is set; otherwise the login screen opens after one second. Accepting an update
 * downloads the APK on a background thread into a cache folder and shows progress. It then checks
 * that the file has this app's package name and the same signing certificates as the installed app
 * before handing it to the system installer. A forced update cannot be declined, and the next
 * button jumps straight to the login screen.
 */
package com.calmelia.iot.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iot.util.PersistHelper;
import com.calmelia.iot.util.PublicUtil;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.app.fragment.SweetDlgFragment;
import com.calmelia.iotsdk.entity.jo.AppJo;
import com.calmelia.iotsdk.entity.jo.LoginJo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.persist.SPHelper;
import com.calmelia.iotsdk.util.CommUtils;
import com.calmelia.iotsdk.util.DialogUtils;
import com.calmelia.third.location.common.model.LocationOptionModel;
import com.calmelia.third.location.provider.LocationHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class LogoActivity extends BaseActivity
{
	private View mRootView;
	private Button nextBt = null;

	/**
	 * Ends the download loop when true; only the download loop sets it, once the last read returns
	 * no data.
	 */
	private boolean cancelUpdate = false;
	private ProgressDialog mDownloadProDlg = null;
	/**
	 * Last computed download percentage, 0 to 100, written by the download thread and pushed to
	 * the progress dialog.
	 */
	private int progress;

	/**
	 * Folder for the downloaded APK; it stays null when neither cache directory is available.
	 */
	private String mSDCachePath;
	
	
	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_logo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        // 不是任务栈根时直接关闭,避免重复启动
        if (!isTaskRoot()) {finish();}
		else
		{
			initView();
			initCachePath();
			initLocation();
		}
    }

	private void initLocation()
	{
		LocationOptionModel option = new LocationOptionModel();
		
		// 初始化SDK
		LocationHandler.getInstance().init(this, option);
		// 执行定位
		LocationHandler.getInstance().startLocation(this);
	}
	
	private void initCachePath()
	{
		// The external cache is preferred and the internal cache is the fallback. The download_apk
		// folder itself is created later by the download thread.
		if( getExternalCacheDir() != null )
			mSDCachePath = getExternalCacheDir().getAbsolutePath() + "/download_apk";
		else if( getCacheDir() != null )
			mSDCachePath = getCacheDir().getAbsolutePath() + "/download_apk";
	}
	

	@Override
	protected void initView()
	{
		nextBt = (Button) findViewById(R.id.nextBt);
		nextBt.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				startActivity( new Intent(LogoActivity.this, LoginActivity.class) );
				finish();
			}
		});
		
		mRootView = findViewById(R.id.logolv);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Each onStart sets the background and starts a version check, so returning to this screen
		// checks again. onStop releases the background.
		setBackgroud(mRootView, R.drawable.bg_main);
		
		doCheckAppVer();
	}
	
	
	@Override
	protected void onStop() {
		recycleBackgroud(mRootView);
		super.onStop();
	}
	

	private void doCheckAppVer()
	{
		// Installed version code, compared with the server's version_code after parsing it as an
		// int.
		final int verCode = CommUtils.getVerCode(this);
		
		HttpAgent.getAppNewVer(this, 0, new HttpResp.HttpRespListener() 
		{	
			@Override
			public void onGotResp(HttpResp resq) 
			{
				// Each path that does not lead to the update dialog ends in doLogin: a failed
				// request, missing fields or an unparsable version.
				if(resq!=null && resq.success)
				{
					AppJo appJo = (AppJo) resq.extras.get(HttpAgent.EXTRA_RESP_APP_JO);
					
					if( appJo!=null &&  appJo.version_code!=null && appJo.version_apk_url!=null )
					{
						try
						{
							// Example: installed code 12 with server "13" opens the update dialog.
							// Server "12" goes to login. A non-numeric code throws
							// NumberFormatException, which is caught below and also goes to login.
							int latestVer = Integer.parseInt(appJo.version_code);
							// 新版本大于 本机版本 
							if( latestVer > verCode )
							{
								// The update is forced only when the server sends exactly "1";
								// null or any other value makes it optional.
								boolean bForceUpdate = 
										(appJo.version_force_update!=null  &&  appJo.version_force_update.equals("1"));
									
								// 探测到新版本，提示用户更新
								doNewVersionUpdate(appJo.version_name, appJo.version_apk_url, bForceUpdate);
							}
							else
							{
								doLogin();
							}
						}
						catch(Exception e)
						{
							doLogin();
						}
					}
					else
					{
						doLogin();
					}
				}
				else
				{
					doLogin();
				}
			}
		});
	}
	
	private void doLogin()
	{
		// 若设定了自动登录,读取上次登录账号密码 
		boolean autoLogin = PersistHelper.readAppSettings(getApplicationContext()).isAutoLogin();
		// Reads the LoginJo last stored through SPHelper; this is null when none was saved.
		final LoginJo loginJo = SPHelper.doRead(this, LoginJo.class);
		// Auto-login needs the flag and a saved LoginJo with both id and password non-empty; a saved
		// LoginJo without them opens the login screen.
		if( autoLogin && loginJo!=null )
		{
			if( loginJo.login_id!=null && !loginJo.login_id.equals("")
					&& loginJo.login_pwd!=null && !loginJo.login_pwd.equals("") )
			{
				// Success opens the main screen and failure opens the login screen; either way
				// this screen finishes.
				HttpAgent.login(this, loginJo, 0, new HttpResp.HttpRespListener() 
				{
					@Override
					public void onGotResp(HttpResp resq) 
					{
						if( !resq.success )
						{
							startActivity( new Intent(LogoActivity.this, LoginActivity.class) );
							finish();
						}
						else
						{
							startActivity( new Intent(LogoActivity.this, MainActivity.class) );
							finish();
						}
					}
				});
			}
			else
			{
				startActivity( new Intent(LogoActivity.this, LoginActivity.class) );
				finish();
			}
		}
		else
		{
			// Without auto-login, the login screen opens after a 1000 ms delay posted to the main
			// thread, so the logo stays visible for one second.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					startActivity( new Intent(LogoActivity.this, LoginActivity.class) );
					finish();
				}
			}, 1000);
		}
	}
	
	private void doNewVersionUpdate(String newVer, final String uploadUrl, final boolean bForceUpgrade)
	{
		String curVer = PublicUtil.getVerName(this);
		
		// 新建应用更新APK弹框
		String title = "软件更新";
		
		// The message joins three string resources with the current version name, then the new
		// one, and ends with a line break before the last text.
		String content = getText(R.string.updateapk_content1).toString();
		content += curVer + ",  ";
		content += getText(R.string.updateapk_content2).toString();
		content += newVer + ",\n";
		content += getText(R.string.updateapk_content3).toString();
		
		SweetDlgFragment.DlgParam param = new SweetDlgFragment.DlgParam();
		// The dialog is not cancelable, so the user must press one of its two buttons.
		param.canCancle = false;
		param.dlgType = SweetDlgFragment.TYPE_NORMAL;
		param.title = title;
		param.content = content;
		param.posBtnTxt = getString(R.string.updateapk_yes);
		param.negBtnTxt = getString(R.string.updateapk_no);
		param.onPosClick = new Runnable() 
		{
			@Override
			public void run() 
			{
				// The progress dialog is also not cancelable. The download thread closes it when
				// the file ends or when an I/O error occurs.
				dismissDialog();
				
				mDownloadProDlg = new ProgressDialog(LogoActivity.this);
				mDownloadProDlg.setTitle("正在下载");
				mDownloadProDlg.setMessage("请稍候...");
				mDownloadProDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mDownloadProDlg.setMax(100);
				mDownloadProDlg.setProgress(0);
				mDownloadProDlg.setCancelable(false);
				mDownloadProDlg.setCanceledOnTouchOutside(false);
				mDownloadProDlg.show();
	
				DownloadApkThread downloadApkThread = new DownloadApkThread(uploadUrl);
				downloadApkThread.start();
			}
		};
		final boolean updateMust = bForceUpgrade;
				
		param.onNegClick = new Runnable()
		{
			@Override
			public void run()
			{
				// For a forced update, declining only shows a toast and leaves the dialog open.
				// For an optional one, it closes the dialog and continues to login.
				if( updateMust )
				{
					Toast.makeText(LogoActivity.this, "请您务必更新此版本~谢谢~", Toast.LENGTH_SHORT).show();
				}
				else
				{
					dismissDialog();
					doLogin();
				}
			}
		};
		DialogUtils.showDialog(this, param);
	}

	/**
	 * Streams the APK to download_apk/<package name>.apk under the chosen cache folder on its own
	 * thread. It updates the shared progress field and the progress dialog as it reads.
	 */
	private class DownloadApkThread extends Thread
	{
		String apkUrl;
		public DownloadApkThread(String apkUrl)
		{
			super();
			this.apkUrl = apkUrl;
		}

		@Override
		public void run()
		{
			try
			{
				// 判断SD卡是否存在,并且可以进行读写
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED))
				{
					// The download happens only while external storage reports MEDIA_MOUNTED.
					URL url = new URL(apkUrl);

					// 连接服务器
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();

					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					// 判断存储目录是否存在
					File file = new File(mSDCachePath);
					// mkdir creates only the last folder level; its parent is the cache directory
					// picked in initCachePath.
					if (!file.exists())
					{
						//如果目录不存在创建目录
						file.mkdir();
					}

					// 创建文件
					File apkFileSaved = new File(mSDCachePath, getPackageName() + ".apk");
					// FileOutputStream truncates by default, so a file left by an earlier download
					// is replaced.
					FileOutputStream fos = new FileOutputStream(apkFileSaved);

					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];

					// 进行写入到文件中操作
					do
					{
						int numread = is.read(buf);
						count += numread;
						// The percentage is bytes so far over the reported content length; for
						// example, 512000 of 1024000 bytes gives 0.5 * 100 = 50.
						LogoActivity.this.progress = (int) (((float)count / length) * 100);
						// 更新进度
						mDownloadProDlg.setProgress(LogoActivity.this.progress);
						
						// 判断文件是否下载完成
						if (numread <= 0)
						{
							// A read that returns zero or fewer bytes marks the end of the file.
							// The progress dialog closes, the install step runs on this thread,
							// and cancelUpdate stops the loop.
							mDownloadProDlg.cancel();
							
							// 更新下载APK,进行安装操作
							doUpdateApk();
							// 结束下载循环
							cancelUpdate = true;
							break;
						}

						// Only the bytes actually read are written, so a short final read does not
						// add stale buffer bytes.
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);

					fos.close();
					is.close();
				}
			}
			catch (MalformedURLException e){
				// On a bad URL or a network or file error, the progress dialog is closed so the
				// screen is not left blocked behind it.
				e.printStackTrace();
				mDownloadProDlg.cancel();
			}
			catch (IOException e){
				e.printStackTrace();
				mDownloadProDlg.cancel();
			}
		}
	}

	private void doUpdateApk()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);

		File apk = new File(mSDCachePath, getPackageName() + ".apk");

		// The saved file reaches the installer only after it passes the signature check; otherwise
		// it is deleted and nothing else happens.
		if( !isSignedAsThisApp(apk) )
		{
			apk.delete();
			return;
		}

		// A file Uri with the APK MIME type asks the system package installer to open the
		// downloaded file.
		Uri uri = Uri.fromFile(apk);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");

		startActivity(intent);
	}

	private boolean isSignedAsThisApp(File apk)
	{
		PackageManager pm = getPackageManager();
		// Reads the package name and signatures from the downloaded archive without installing it;
		// an unreadable file gives null and fails the check.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if( archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName) )
			return false;
		try
		{
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if( installed.signatures == null )
				return false;
			// The signatures are compared as sets, so their order does not matter but both sides
			// must hold exactly the same certificates; one extra certificate on either side fails.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// If the installed package info cannot be found, the check counts as not matching.
			return false;
		}
	}

}
