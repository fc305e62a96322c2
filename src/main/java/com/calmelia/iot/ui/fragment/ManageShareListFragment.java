/*
 * Shows which users a device is shared with and lets the user remove any of them. newInstance
 * stores the device id in the arguments and onCreate reads it back. onCreateView binds the views
 * and builds an adapter over an empty list. Each onResume then requests the share list through
 * HttpAgent, and updateView copies the reply into mShareList, which DevLvAdapter reads directly.
 * Each row's unbind button sends an unbind request, and a successful reply drops that entry from
 * the same list. show and close push this fragment onto a FragmentManager back stack and later pop
 * it, using the inherited fields mRootAttach and mBackId.
 */
package com.calmelia.iot.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseFragment;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.entity.jo.ShareJo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.http.v1.V1HttpApiHandler;
import com.calmelia.iotsdk.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理分享列表
 */
public class ManageShareListFragment extends BaseFragment {
    /**
     * show uses this tag for the transaction and also to refuse a second copy of this fragment.
     */
    public static final String FRAG_TAG = ManageShareListFragment.class.getSimpleName();

    // device id
    private static final String EXTRA_DEV_ID = "dev_id";

    /**
     * Stays null when no arguments were set. It is passed unchanged to the list request and
     * written onto every ShareJo that is received.
     */
    private String mDevId;
    /**
     * Created in initData, refilled by updateView and reduced by a successful unbind. The
     * adapter's getCount and getView read it directly.
     */
    private List<ShareJo> mShareList;

    @Bind(R.id.tv_share_count)
    TextView tvShareCount;
    @Bind(R.id.lv_share_manage)
    ListView lvShareManage;

    private DevLvAdapter mDevLvAdapter;

    /**
     * 获取实例
     *
     * @param devId 设备id
     */
    public static ManageShareListFragment newInstance(String devId) {
        ManageShareListFragment fragment = new ManageShareListFragment();
        Bundle b = new Bundle();
        // Keeping the id in the arguments lets it survive when the system re-creates the fragment,
        // because onCreate reads it back from there.
        b.putString(EXTRA_DEV_ID, devId);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设备ID
        Bundle b = getArguments();
        if (b != null) {
            mDevId = b.getString(EXTRA_DEV_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_dev_share_list, container, false);
        // Binding has to come before initData, which calls setAdapter on lvShareManage.
        ButterKnife.bind(this, v);
        initData();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, and the reply callbacks test those fields before
        // touching any view.
        ButterKnife.unbind(this);
    }

    /**
     * 初始化
     */
    private void initData() {
        // initData runs on every onCreateView, so a view rebuilt after a return from the back
        // stack starts with an empty list until the onResume request replies.
        mShareList = new ArrayList<ShareJo>();
        mDevLvAdapter = new DevLvAdapter();
        lvShareManage.setAdapter(mDevLvAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again every time the fragment resumes, so changes made elsewhere
        // show up when the user returns to it.
        updateViewData();
    }

    /**
     * 去服务器请求数据
     */
    private void updateViewData() {
        HttpAgent.getDevShareList(getActivity(), mDevId, 0, new HttpResp.HttpRespListener() {
            @Override
            public void onGotResp(HttpResp resp) {
                // The views are gone when the user left before the reply; onResume fetches again.
                if (lvShareManage == null) {
                    return;
                }
                // On success the EXTRA_RESP_SHARE_JO extra is cast to ShareJo[]; a null array is
                // handled in updateView as zero users.
                if (resp.success) {
                    // dismissDialog is inherited from BaseFragment.
                    dismissDialog();
                    ShareJo[] shareJos = (ShareJo[]) resp.extras.get(HttpAgent.EXTRA_RESP_SHARE_JO);
                    updateView(shareJos);
                } else {
                    // 显示暂无绑定用户
                    if (resp.respCode != null && resp.respCode.equals(V1HttpApiHandler.VALUE_RET_NOT_FOUND)) {
                        // A not-found code counts as "no users": the list is hidden and the label
                        // reads 有0人绑定, with no error dialog.
                        lvShareManage.setVisibility(View.GONE);
                        tvShareCount.setText("有0人绑定");

                        dismissDialog();
                        return;
                    }
                    // Any other failure shows the same empty state, then opens a dialog with the
                    // server's errMsg.
                    lvShareManage.setVisibility(View.GONE);
                    tvShareCount.setText("有0人绑定");

                    // 获取失败
                    DialogUtils.showDialog(getActivity(), resp.errMsg, false);
                }
            }
        });
    }

    // 刷新
    private void updateView(ShareJo[] shareJos) {
        // A null array prints 0, so the label reads 有0人绑定.
        tvShareCount.setText(String.format("有%d人绑定", (shareJos != null ? shareJos.length : 0)));
        // The list is cleared first, so each reply replaces the previous one instead of adding to
        // it.
        mShareList.clear();
        if (shareJos != null) {
            for (int i = 0; i < shareJos.length; i++) {
                if (shareJos[i] != null) {
                    // Setting device_id here means the ShareJo later handed to unbindDevSlave
                    // carries this device's id.
                    shareJos[i].device_id = mDevId;
                    mShareList.add(shareJos[i]);
                }
            }
        }

        // The list view is hidden whenever no non-null entries remain, for example when the reply
        // holds an empty array.
        if (mShareList.size() > 0) {
            lvShareManage.setVisibility(View.VISIBLE);
        } else {
            lvShareManage.setVisibility(View.GONE);
        }

        mDevLvAdapter.notifyDataSetChanged();
    }

    /**
     * 显示分享管理页面
     *
     * @param rootAttach 父view id
     */
    public void show(int rootAttach, FragmentManager fm) {
        // Does nothing when there is no manager or when a fragment with FRAG_TAG is already
        // attached.
        if (fm == null || fm.findFragmentByTag(FRAG_TAG) != null) {
            return;
        }

        // 创建Fragment事务，并replace
        FragmentTransaction ft = fm.beginTransaction();
        // The animations are given in the order enter, exit, pop-enter, pop-exit, so the page
        // slides in from the right and slides back out to the right when popped.
        ft.setCustomAnimations(R.anim.skysdk_slide_in_right, R.anim.skysdk_slide_out_left,
                R.anim.skysdk_slide_in_left, R.anim.skysdk_slide_out_right);
        ft.replace(rootAttach, this, FRAG_TAG);
        ft.addToBackStack(null);
        mRootAttach = rootAttach;
        // Because the transaction was added to the back stack, commit returns its back-stack id,
        // which close uses to pop this exact entry.
        mBackId = ft.commit();
    }

    /**
     * 关闭页面
     */
    public void close() {
        if (mBackId > -1) {
            // POP_BACK_STACK_INCLUSIVE pops the entry that show committed together with every
            // entry above it. Otherwise the fragment is simply removed.
            getFragmentManager().popBackStack(mBackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
        }
    }

    /**
     * 分享列表显示适配器
     */
    public class DevLvAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        public DevLvAdapter() {
            super();
            // Needs the fragment to be attached, since getActivity supplies the inflater. The only
            // construction is from initData during onCreateView.
            mInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mShareList.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are read from mShareList by position in getView, never through getItem or
            // getItemId.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;

            // 当前分享信息
            final ShareJo shareJo = mShareList.get(position);

            // Holder
            ViewHolder viewHolder;

            // A new row is inflated only when there is no recycled view. Its holder is kept in the
            // view tag, so a reused row skips the id lookups.
            if (row == null) {
                row = mInflater.inflate(R.layout.item_share_user, parent, false);
                viewHolder = new ViewHolder(row);
                row.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) row.getTag();
            }

            // 设置内容
            viewHolder.tvUsrName.setText(String.format("用户 %s", shareJo.login_id));

            // The listener is replaced on every getView, so a recycled row's button always acts on
            // the ShareJo now at this position.
            viewHolder.btnUnbind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 解绑设备
                    DialogUtils.showDialog(
                            getActivity(),
                            "您确定要删除此用户吗？",
                            "删除后被分享者将无法查看该设备",
                            "", "",
                            new Runnable() {
                                @Override
                                public void run() {
                                    // 解绑设备
                                    HttpAgent.unbindDevSlave(getActivity(), shareJo,
                                            R.string.loading_share_del,
                                            new HttpResp.HttpRespListener() {
                                                @Override
                                                public void onGotResp(HttpResp resp) {
                                                    if (resp.success) {

                                                        // This removes the entry the row was bound to, even
                                                        // if the list changed before the reply arrived.
                                                        mShareList.remove(shareJo);
                                                        // The label may already be unbound if the view was
                                                        // destroyed before the reply. The list and adapter
                                                        // are updated either way.
                                                        if (tvShareCount != null) {
                                                            tvShareCount.setText(String.format("有%d人绑定", mShareList.size()));
                                                        }

                                                        mDevLvAdapter.notifyDataSetChanged();
                                                        DialogUtils.showDialog(getActivity(),
                                                                "删除成功", true);
                                                    } else {
                                                        DialogUtils.showDialog(getActivity(),
                                                                resp.errMsg, false);
                                                    }
                                                }
                                            });
                                }
                            }, null, 3
                    );
                }
            });

            return row;
        }

        /**
         * Its fields are filled by ManageShareListFragment$DevLvAdapter$ViewHolder$$ViewBinder
         * when the constructor binds the row.
         */
        class ViewHolder {
            @Bind(R.id.tv_usr_name)
            TextView tvUsrName;
            @Bind(R.id.btn_unbind)
            Button btnUnbind;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
