/*
 * Shows the user's bound devices in a list and offers a per-device action sheet for editing,
 * sharing, locking, unbinding and network setup. On each resume, updateViewData first fills the
 * list from the cached device array and then replaces it with the server's bind list. updateLvView
 * rebuilds mDevVoList, which is shared with the DevLvAdapter, and switches between the list and
 * the empty-state view. Tapping a row opens showActionSheet and stores the chosen device in
 * mCurDevVo. The lock and unbind helpers read mCurDevVo when their confirm dialogs run, and edit
 * and share-management requests go to the hosting activity through Listener.
 */
package com.calmelia.iot.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseFragment;
import com.calmelia.iot.model.DevVo;
import com.calmelia.iot.ui.activity.DevShareActivity;
import com.calmelia.iot.ui.activity.SmartLinkActivity;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.app.fragment.SweetDlgFragment;
import com.calmelia.iotsdk.cache.CacheHelper;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.http.v1.V1HttpApiHandler;
import com.calmelia.iotsdk.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class ManageDevListFragment extends BaseFragment {
	public static final String FRAG_TAG = ManageDevListFragment.class.getSimpleName();
	
	/**
	 * Set in onAttach and cleared in onDetach, so the menu actions check it for null before using
	 * it.
	 */
	private Listener mListener;
	/**
	 * Holds the device whose action sheet was opened last; every dialog callback and network reply
	 * reads it later, not at the moment of the tap.
	 */
	private DevVo mCurDevVo;
	private List<DevVo> mDevVoList;
	
	private ViewGroup vgNocontent;
	private ListView mDevLv;
	private DevLvAdapter mDevLvAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_dev_man_list, container, false);
		
		vgNocontent = (ViewGroup)v.findViewById(R.id.vg_dev_nocontent);
		mDevLv = (ListView)v.findViewById(R.id.lv_dev_manage);
		// The empty-state group starts hidden; updateLvView or the network callback decides later
		// whether it is shown.
		vgNocontent.setVisibility(View.GONE);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs before onResume, so the list and adapter exist before
		// updateViewData first uses them.
		initData();
	}

	private void initData(){
		mDevVoList = new ArrayList<DevVo>();
		mDevLvAdapter = new DevLvAdapter();
		mDevLv.setAdapter(mDevLvAdapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateViewData();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
        	// A hosting activity that does not implement Listener fails here, at attach time,
        	// rather than later when a menu item is chosen.
        	mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
	
	private void updateViewData(){
		// Cached data is drawn first so the list is not blank while the request is in flight; a
		// null cache entry just shows the empty state.
		DevJo[] devJos = (DevJo[])CacheHelper.getInstance().get("KEY_DEV_BIND_JO_ARR");
		updateLvView(devJos);
		HttpAgent.getDevBindList(getActivity(), 0, new HttpResp.HttpRespListener() {
			
			@Override
			public void onGotResp(HttpResp resq) {
				if (!resq.success) {
					// A not-found reply means the user has no bound devices, so the empty view is
					// shown and no error dialog appears.
					if (null != resq.respCode && resq.respCode.equals(V1HttpApiHandler.VALUE_RET_NOT_FOUND)) {
						mDevLv.setVisibility(View.GONE);
						vgNocontent.setVisibility(View.VISIBLE);
						dismissDialog();
						return;
					}
					// Any other failure also hides the list and shows the server's error message.
					mDevLv.setVisibility(View.GONE);
					vgNocontent.setVisibility(View.VISIBLE);
					DialogUtils.showDialog(getActivity(), resq.errMsg, false);
				} else {
					dismissDialog();
					DevJo[] devJos = (DevJo[])resq.extras.get(HttpAgent.EXTRA_RESP_DEV_JO);
					updateLvView(devJos);
				}
			}
		});
	}
	
	private void updateLvView(DevJo[] devJos){
		// The shared list is cleared and refilled in place because the adapter reads mDevVoList
		// directly rather than holding a copy.
		mDevVoList.clear();
		if (null != devJos) {
			for (int i = 0; i < devJos.length; i++) {
				// Null slots are skipped, so an array of three entries with one null yields two
				// rows.
				if (null != devJos[i]) {
					mDevVoList.add(new DevVo(devJos[i]));
				}
			}
		}
		if (mDevVoList.size()>0) {
			mDevLv.setVisibility(View.VISIBLE);
			vgNocontent.setVisibility(View.GONE);
		}else {
			mDevLv.setVisibility(View.GONE);
			vgNocontent.setVisibility(View.VISIBLE);
		}
		mDevLvAdapter.notifyDataSetChanged();
	}
	
	public void show(int rootAttach, FragmentManager fm){
		if (null != fm) {
			// Nothing happens if a fragment with this tag is already in the manager, which keeps a
			// second copy from being added.
			if (null ==  fm.findFragmentByTag(FRAG_TAG)) {
				mRootAttach = rootAttach;
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(rootAttach, this, FRAG_TAG);
				// commit() returns a back-stack id only for transactions added to the back stack
				// and a negative number otherwise; close() branches on this value.
				mBackId = ft.commit();
			}
		}
	}
	
	public void close(){
		// With a non-negative id the back stack is popped up to and including that entry;
		// otherwise the fragment is removed with its own transaction.
		if (mBackId > -1) {
			getFragmentManager().popBackStack(mBackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(this);
			ft.commit();
		}
	}
	
	public void showActionSheet(DevVo devVo){
		AlertView alertView;
		// The theme is set on the activity before the AlertView is built with that activity.
		getActivity().setTheme(R.style.ActionSheetStyleIOS7);
		mCurDevVo = devVo;
		// Owners get six actions and devices shared by others get two. The switch positions below
		// follow the order of the label arrays. The lock label is chosen from the current isLock
		// value.
		if (mCurDevVo.isMaster) {
			// 如果是自己的设备
			alertView = new AlertView(null, null, "取消", null,
					new String[]{"设备编辑", "共享管理", "共享设备", mCurDevVo.isLock?"设备解锁":"设备锁定", "设备解绑", "网络配置"}, 
					getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {
				@Override
				public void onItemClick(Object o, int position) {
					// The share and network-setup cases start their activity from an on-dismiss
					// listener, so the new screen opens only after the sheet has closed.
					switch (position) {
					// 编辑
					case 0:
						if (null != mListener) {
							mListener.onDevSelectToEdit(mCurDevVo.toJo());
						}
						break;
					// 共享管理
					case 1:
						if (null != mListener) {
							mListener.onDevSelectToManageShare(mCurDevVo.id);
						}
						break;
						
					// 共享设备
					case 2:
						((AlertView)o).setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(Object o) {
								Intent i = new Intent(getActivity(), DevShareActivity.class);
								i.putExtra(DevShareActivity.EXTRA_DEV_ID, mCurDevVo.id);
								i.putExtra(DevShareActivity.EXTRA_DEV_NAME, mCurDevVo.name);
								startActivity(i);
							}
						});
						break;
						
					// 锁定/解锁
					case 3:
						// The confirm dialog asks for the opposite of the current state, so a
						// locked device is offered unlocking and an unlocked one locking.
						if (mCurDevVo.isLock) {
							DialogUtils.showDialog(getActivity(), getString(R.string.dev_unlock_confirm), getString(R.string.dev_unlock_confirm_hint), "", "",
									new Runnable() {
										@Override
										public void run() {
											doLockDev(false);
										}
									}, null, SweetDlgFragment.TYPE_WARNING);
						}else {
							DialogUtils.showDialog(getActivity(), getString(R.string.dev_lock_confirm), getString(R.string.dev_lock_confirm_hint), "", "",
									new Runnable() {
										@Override
										public void run() {
											doLockDev(true);
										}
									}, null, SweetDlgFragment.TYPE_WARNING);
						}
						break;
						
					// 解绑设备
					case 4:
						// A locked device cannot be unbound from here; the user only gets an
						// explanatory dialog with no confirm action.
						if (mCurDevVo.isLock) {
							// 该设备已锁定
							DialogUtils.showDialog(getActivity(), getString(R.string.dev_unbind_locked), getString(R.string.dev_unbind_locked_hint), false);
						}else {
							DialogUtils.showDialog(getActivity(), getString(R.string.dev_unbind_confirm), getString(R.string.dev_unbind_confirm_master_hint), "", "",
									new Runnable() {
										@Override
										public void run() {
											doUnbindDev();
										}
									}, null, SweetDlgFragment.TYPE_WARNING);
						}
						break;
						
					case 5:
						((AlertView)o).setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(Object o) {
								Intent i = new Intent(getActivity(), SmartLinkActivity.class);
								i.putExtra(SmartLinkActivity.EXTRA_TARGET_MAC, mCurDevVo.mac);
								startActivity(i);
							}
						});
						break;
					}
				}
			});
		}else {
			// 其他人分享的设备
			alertView = new AlertView(null, null, "取消", null,
					new String[]{"设备解绑", "网络配置"}, getActivity(), 
					AlertView.Style.ActionSheet,
					new OnItemClickListener() {
				@Override
				public void onItemClick(Object o, int position) {
					switch (position) {
					// 解绑设备
					case 0:
						// For a shared device, unbinding is the only change offered, and its
						// confirm text uses the non-owner hint string.
						DialogUtils.showDialog(getActivity(), getString(R.string.dev_unbind_confirm), getString(R.string.dev_unbind_confirm_hint), "", "",
								new Runnable() {
									@Override
									public void run() {
										doUnbindDev();
									}
								}, null, SweetDlgFragment.TYPE_WARNING);
						break;
					case 1:
						((AlertView)o).setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(Object o) {
								Intent i = new Intent(getActivity(), SmartLinkActivity.class);
								i.putExtra(SmartLinkActivity.EXTRA_TARGET_MAC, mCurDevVo.mac);
								startActivity(i);
							}
						});
						break;
					}
				}
			});
		}
		
		// Letting the user cancel means no item callback runs, so mCurDevVo just keeps the last
		// device picked.
		alertView.setCancelable(true); 
		alertView.show();
	}
	
	private void doUnbindDev(){
		// An owner's unbind needs two requests in order: unbindDevMaster first, then unbindDev,
		// which runs only if the first succeeds. A non-owner needs only unbindDev.
		if (mCurDevVo.isMaster) {
			// 该用户是设备主人
			HttpAgent.unbindDevMaster(getBaseActivity(), mCurDevVo.id, R.string.loading_unbind, new HttpResp.HttpRespListener() {
				@Override
				public void onGotResp(HttpResp resp) {
					if (resp.success) {
						// The second request passes 0 where the first passed the loading string
						// id.
						HttpAgent.unbindDev(getBaseActivity(), mCurDevVo.toJo(), 0, new HttpResp.HttpRespListener() {
							@Override
							public void onGotResp(HttpResp resp) {
								if (resp.success) {
									DialogUtils.showDialog(getActivity(), getString(R.string.success_unbind), true);
									// The list is reloaded 1.5 seconds after the success dialog
									// appears rather than at once.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											updateViewData();
										}
									}, 1500);
								} else {
									DialogUtils.showDialog(getActivity(), resp.errMsg, false);
								}
							}
						});
					} else {
						DialogUtils.showDialog(getActivity(), resp.errMsg, false);
					}
				}
			});
		}else {
			// 该用户不是设备主人，解绑
			HttpAgent.unbindDev(getBaseActivity(), mCurDevVo.toJo(), R.string.loading_unbind, new HttpResp.HttpRespListener() {
				@Override
				public void onGotResp(HttpResp resp) {
					if (resp.success) {
						DialogUtils.showDialog(getActivity(), getString(R.string.success_unbind), true);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								updateViewData();
							}
						}, 1500);
					} else {
						DialogUtils.showDialog(getActivity(), resp.errMsg, false);
					}
				}
			});
		}
	}
	
	private void doLockDev(final boolean toLock){
		// The update carries only id, mac and the new lock flag, not the whole device.
		DevVo toUpdate = new DevVo();
		toUpdate.id = mCurDevVo.id;
		toUpdate.mac = mCurDevVo.mac;
		toUpdate.isLock = toLock;
		final String successStr = toLock?"加锁成功":"解锁成功";
		// Locking takes two requests. The device info is updated first, and lockDev or unLockDev
		// runs only after that succeeds.
		HttpAgent.updateDevInfo(getBaseActivity(), toUpdate.toJo(), R.string.loading_text, new HttpResp.HttpRespListener() {
			@Override
			public void onGotResp(HttpResp resp) {
				if (resp.success) {
					// The local flag and list are updated as soon as the first request succeeds,
					// so the row shows the new state even if the second request then fails.
					mCurDevVo.isLock = toLock;
					mDevLvAdapter.notifyDataSetChanged();
					if (toLock) {
						HttpAgent.lockDev(getBaseActivity(), mCurDevVo.id, 0, new HttpResp.HttpRespListener() {
							@Override
							public void onGotResp(HttpResp resp) {
								if (resp.success) {
									DialogUtils.showDialog(getActivity(), successStr, true);
								} else {
									DialogUtils.showDialog(getActivity(), resp.errMsg, false);
								}
							}
						});
					} else {
						HttpAgent.unLockDev(getBaseActivity(), mCurDevVo.id, 0, new HttpResp.HttpRespListener() {
							@Override
							public void onGotResp(HttpResp resp) {
								if (resp.success) {
									DialogUtils.showDialog(getActivity(), successStr, true);
								} else {
									DialogUtils.showDialog(getActivity(), resp.errMsg, false);
								}
							}
						});
					}
				} else {
					DialogUtils.showDialog(getActivity(), resp.errMsg, false);
				}
			}
		});
	}
	
	/**
	 * Implemented by the hosting activity, which handles the edit and share-management screens.
	 */
	public interface Listener{
		void onDevSelectToEdit(DevJo devJo);
		void onDevSelectToManageShare(String devId);
	}
	
	public class DevLvAdapter extends BaseAdapter
	{
		/**
		 * Runs when the adapter is constructed and needs getActivity(), so the adapter can only be
		 * created while the fragment is attached, as initData does.
		 */
		LayoutInflater mInflater = (LayoutInflater) getActivity().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return mDevVoList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated and tagged with its ViewHolder only when
			// convertView is null, and later binds reuse that tag.
			View row = convertView;
			ViewHolder viewHolder = null;
			
			final DevVo device = mDevVoList.get(position);
			if (row == null) {
				viewHolder = new ViewHolder();
				row = mInflater.inflate(R.layout.item_show_device, parent,false);
				viewHolder.tv_image = (ImageView) row.findViewById(R.id.device_image);
				viewHolder.tv_name = (TextView) row.findViewById(R.id.tv_dev_name);
				viewHolder.text_lock = (TextView) row.findViewById(R.id.tv_mode_info);
				row.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) row.getTag();
			}
			// An empty or null name falls back to the default device-name string.
			if(!TextUtils.isEmpty(device.name))
			viewHolder.tv_name.setText(device.name);
			else {
				viewHolder.tv_name.setText(R.string.default_dev_name);
			}
			if (device.isLock) {
				viewHolder.text_lock.setText("锁定");
			} else {
				viewHolder.text_lock.setText("未锁定");
			}
			// The listener is rebuilt on every bind so that a recycled row opens the sheet for its
			// current device, not the one it was first created for.
			View.OnClickListener checkListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showActionSheet(device);
				}
			};
			viewHolder.tv_image.setOnClickListener(checkListener);
			viewHolder.tv_name.setOnClickListener(checkListener);
			viewHolder.text_lock.setOnClickListener(checkListener);
			return row;
		}
		
		class ViewHolder {
			ImageView tv_image;
			TextView tv_name;
			TextView text_lock;
		}
	}
}
