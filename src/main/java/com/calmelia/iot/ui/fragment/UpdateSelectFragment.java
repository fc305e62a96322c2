/*
 * Screen that offers two update paths, one for the app itself and one for device firmware. onStart
 * asks PersistClient for new firmware and toggles the firmware notice icon; a firmware click opens
 * UpdateFirmwareFragment either directly or after the user picks a device. An app click fetches
 * the server version, compares it with the installed version code, asks for confirmation, then
 * DownloadApkThread streams the APK into the cache directory and hands it to the package
 * installer. show() and close() place and remove the fragment through a tagged transaction,
 * keeping the container and commit id in mRootAttach and mBackId.
 */
package com.calmelia.iot.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calmelia.iot.R;
import com.calmelia.iot.util.PublicUtil;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.app.base.AbsBaseFragment;
import com.calmelia.iotsdk.app.fragment.SweetDlgFragment;
import com.calmelia.iotsdk.entity.jo.AppJo;
import com.calmelia.iotsdk.entity.jo.FirmwareJo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.persist.PersistClient;
import com.calmelia.iotsdk.util.CommUtils;
import com.calmelia.iotsdk.util.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateSelectFragment extends AbsBaseFragment implements
		View.OnClickListener {
	/**
	 * Used as the fragment tag in show(), so a second show() while an instance with this tag is
	 * attached does nothing.
	 */
	public static final String TAG = "UpdateSelectFragment";
	private RelativeLayout mRlFirmware, mRlApp;
	private ImageView mIvApp, mIvFirmware;

	public static UpdateSelectFragment newInstance() {
		UpdateSelectFragment frag = new UpdateSelectFragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_update_sel, container, false);
		mRlFirmware = (RelativeLayout) v.findViewById(R.id.rl_update_firmware);
		mRlApp = (RelativeLayout) v.findViewById(R.id.rl_update_app);
		mIvApp = (ImageView) v.findViewById(R.id.iv_update_notice_app);
		mIvFirmware = (ImageView) v
				.findViewById(R.id.iv_update_notice_firmware);
		mRlFirmware.setOnClickListener(this);
		mRlApp.setOnClickListener(this);
		initCachePath();
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The returned array sets the icon right away below; the listener later overwrites
		// firmwareJos and the icon with the response, clearing both when the request fails.
		firmwareJos = PersistClient.getNewFirmwareJo(getActivity(), 0,
				new HttpResp.HttpRespListener() {

					@Override
					public void onGotResp(HttpResp resp) {
						if (resp.success) {
							firmwareJos = (com.calmelia.iotsdk.entity.jo.FirmwareJo[]) resp.extras
									.get(HttpAgent.EXTRA_RESP_FIRMWARE_JO);
							if (null != firmwareJos)
								mIvFirmware.setVisibility(View.VISIBLE);
							else
								mIvFirmware.setVisibility(View.GONE);
						} else {
							firmwareJos = null;
							mIvFirmware.setVisibility(View.GONE);
						}
					}
				});
		if (null != firmwareJos)
			mIvFirmware.setVisibility(View.VISIBLE);
		else
			mIvFirmware.setVisibility(View.GONE);
	}

	/**
	 * Shared by the onStart listener and onClick; null or empty means there is no firmware to
	 * offer.
	 */
	public FirmwareJo[] firmwareJos;

	/**
	 * Labels are in the same order as firmwares, so the dialog index `which` maps straight to
	 * firmwareJos[which].
	 */
	private String[] getDevNameArr(FirmwareJo[] firmwares) {
		String[] names = new String[firmwares.length];
		for (int i = 0; i < firmwares.length; i++)
			names[i] = firmwares[i].device_name;
		return names;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_update_app:
			doCheckAppVer();
			break;
		case R.id.rl_update_firmware:
			// Null or empty shows the "latest version" toast, one entry opens its update screen
			// without asking, and for example three entries show a chooser listing three device
			// names.
			if (null != firmwareJos && firmwareJos.length != 0) {
				if (firmwareJos.length == 1) {
					showFragUpdateFirmware(firmwareJos[0]);
					break;
				}
				new AlertDialog.Builder(getActivity())
						.setTitle("请选择想要升级的设备")
						.setItems(getDevNameArr(firmwareJos),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										showFragUpdateFirmware(firmwareJos[which]);
									}
								}).show();
			} else {
				noticeNoNewVersion();
			}
			break;
		}
	}

	private void showFragUpdateFirmware(FirmwareJo firmwareJo) {
		UpdateFirmwareFragment frag = UpdateFirmwareFragment
				.newInstance(firmwareJo);
		// The firmware screen goes into the same container this fragment was shown in.
		frag.show(mRootAttach, getFragmentManager());
	}

	public void show(int rootAttach, FragmentManager fm) {
		if (fm != null && fm.findFragmentByTag(TAG) == null) {
			mRootAttach = rootAttach;
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(rootAttach, this, TAG);
			// commit() returns a back stack id only when the transaction was added to the back
			// stack, otherwise a negative number; close() branches on that sign.
			mBackId = ft.commit();
		}
	}

	public void close() {
		// A non-negative id pops that entry and everything above it; otherwise the fragment is
		// simply removed.
		if (mBackId > -1) {
			getFragmentManager().popBackStack(mBackId,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(this);
			ft.commit();
		}
	}

	private String mSDCachePath;

	/**
	 * Prefers the external cache directory and falls back to the internal one; if both are null,
	 * mSDCachePath stays null.
	 */
	private void initCachePath() {
		if (getActivity().getExternalCacheDir() != null)
			mSDCachePath = getActivity().getExternalCacheDir().getAbsolutePath()
					+ "/download_apk";
		else if (getActivity().getCacheDir() != null)
			mSDCachePath = getActivity().getCacheDir().getAbsolutePath()
					+ "/download_apk";
	}

	/**
	 * Integer codes are compared, e.g. installed 12 against remote "13" prompts for an update,
	 * while "12" shows the toast; a non-numeric code throws inside the try and nothing is shown.
	 */
	private void doCheckAppVer() {
		final int verCode = CommUtils.getVerCode(getActivity());

		HttpAgent.getAppNewVer(getActivity(), 0, new HttpResp.HttpRespListener() {
			@Override
			public void onGotResp(HttpResp resp) {
				if (null == resp || !resp.success) {
					noticeNoNewVersion();
					return;
				}
				AppJo jo = (AppJo) resp.extras.get(HttpAgent.EXTRA_RESP_APP_JO);
				if (jo == null || jo.version_code == null
						|| jo.version_apk_url == null) {
					noticeNoNewVersion();
				} else {
					try {
						int remoteCode = Integer.parseInt(jo.version_code);
						if (remoteCode > verCode) {
							// Only the exact string "1" makes the update mandatory.
							boolean force_upd = (jo.version_force_update != null && jo.version_force_update
									.equals("1"));
							doNewVersionUpdate(jo.version_name,
									jo.version_apk_url, force_upd);
						} else
							noticeNoNewVersion();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Percentage from 0 to 100, written by the download thread.
	 */
	public int mProgress;
	private ProgressDialog mDownloadProDlg;
	/**
	 * Set to false before the download starts; the download loop ends once it becomes true.
	 */
	public boolean cancelUpdate;

	/**
	 * The message joins three string resources with the installed and the new version names;
	 * canCancle is false, so the dialog closes only through its buttons.
	 */
	private void doNewVersionUpdate(String version, final String apkUrl,
			final boolean forceUpdate) {
		String verName = PublicUtil.getVerName(this.getActivity());
		String title = "软件更新";
		String content = getText(R.string.updateapk_content1).toString();
		content += verName + ",  ";
		content += getText(R.string.updateapk_content2).toString();
		content += version + ",\n";
		content += getText(R.string.updateapk_content3).toString();
		SweetDlgFragment.DlgParam param = new SweetDlgFragment.DlgParam();
		param.canCancle = false;
		param.dlgType = SweetDlgFragment.TYPE_NORMAL;
		param.title = title;
		param.content = content;
		param.posBtnTxt = getString(R.string.updateapk_yes);
		param.negBtnTxt = getString(R.string.updateapk_no);
		param.onPosClick = new Runnable() {
			public void run() {
				// The confirmation dialog closes before the progress dialog opens, so only one is
				// on screen.
				dismissDialog();
				mDownloadProDlg = new ProgressDialog(getActivity());
				mDownloadProDlg.setTitle("正在下载");
				mDownloadProDlg.setMessage("请稍候...");
				mDownloadProDlg
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mDownloadProDlg.setMax(100);
				mDownloadProDlg.setProgress(0);
				mDownloadProDlg.setCancelable(false);
				mDownloadProDlg.setCanceledOnTouchOutside(false);
				mDownloadProDlg.show();
				// Reset before starting so a flag left true by an earlier finished download does
				// not end the new loop after its first pass.
				cancelUpdate = false;
				new DownloadApkThread(apkUrl).start();
			}
		};
		param.onNegClick = new Runnable() {

			@Override
			public void run() {
				// For a mandatory update the negative button only shows a toast and leaves the
				// dialog open.
				if (forceUpdate) {
					Toast.makeText(getActivity(), "请您务必更新此版本~谢谢~",
							Toast.LENGTH_SHORT).show();
				} else {
					dismissDialog();
				}
			}
		};

		DialogUtils.showDialog(getActivity(), param);

	}

	/**
	 * Points at the same file DownloadApkThread writes: <cache path>/<package name>.apk.
	 */
	private void doUpdateApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(mSDCachePath, getActivity()
						.getPackageName() + ".apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private void noticeNoNewVersion() {
		Toast.makeText(getActivity(), "您使用的是最新版", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Streams the APK in 1024-byte chunks, updating the progress dialog and starting installation
	 * at end of stream.
	 */
	private class DownloadApkThread extends Thread {
		String apkUrl;

		public DownloadApkThread(String apkUrl) {
			this.apkUrl = apkUrl;
		}

		@Override
		public void run() {
			try { // 判断SD卡是否存在，并且是否具有读写权限
				// Downloads only when external storage is mounted; otherwise the thread ends and
				// the progress dialog stays as it is.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					URL url = new URL(apkUrl);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					int length = conn.getContentLength(); // 获得文件大小
					InputStream is = conn.getInputStream();

					File file = new File(mSDCachePath);
					// mkdir creates only the last path level, so the parent cache directory must
					// already exist.
					if (!file.exists()) {
						// 目录不存在则创建目录
						file.mkdir();
					}
					File apkFile = new File(mSDCachePath, getActivity()
							.getPackageName() + ".apk");
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0; // 已下载字节数
					byte buf[] = new byte[1024];
					do {
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						mProgress = (int) (((float) count / length) * 100);
						mDownloadProDlg.setProgress(mProgress);
						// read() returns -1 at end of stream; on that pass the dialog closes, the
						// installer starts and the loop ends before any write.
						if (numread <= 0) { // 下载完成
							mDownloadProDlg.cancel(); // 隐藏下载对话框
							doUpdateApk(); // 安装下载的APK
							cancelUpdate = true; // 结束下载循环
							break;
						} // 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// cancelUpdate 为 true 时停止下载
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mDownloadProDlg.cancel();
			} catch (IOException e) {
				e.printStackTrace();
				mDownloadProDlg.cancel();
			}
		}
	};
}
