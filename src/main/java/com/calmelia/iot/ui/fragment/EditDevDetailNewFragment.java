/*
 * Shows and edits one device's name, city and lock state, and hands the result to the hosting
 * activity. newInstance stores the device as JSON in the arguments, onCreate parses it into
 * mDevVo, and onStart fills the views from mDevVo. Edits go back into mDevVo on pause, on a city
 * pick and on button clicks. The try, add and share buttons check the name and pass a fresh copy
 * of the device to the activity's Listener. The lock button calls the server and changes mIsLocked
 * and mDevVo.isLock only after a successful response.
 */
package com.calmelia.iot.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseFragment;
import com.calmelia.iot.model.DevVo;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.entity.jo.JoHelper;
import com.calmelia.iotsdk.entity.po.LocationPo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.persist.PersistClient;
import com.calmelia.iotsdk.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditDevDetailNewFragment extends BaseFragment implements CitySelectFragment.OnCityChooseListener {

    /**
     * show and close look up this tag to tell whether the fragment is already in the
     * FragmentManager.
     */
    public static final String FRAG_TAG=EditDevDetailNewFragment.class.getSimpleName();
    private static final String EXTRA_DEV_JSON="dev_json";
    @Bind(R.id.tv_dev_name)EditText edtDevName;
    @Bind(R.id.tv_dev_address)TextView tvDevAddress;
    @Bind(R.id.tv_dev_lock)TextView tvDevLock;
    @Bind(R.id.btn_dev_lock)Button btnDevLock;
    @Bind(R.id.btn_dev_try)Button btnDevCommit;
    @Bind(R.id.btn_dev_add)Button btnDevAdd;
    @Bind(R.id.btn_dev_share)Button btnDevShare;
    @Bind(R.id.btn_show_citychoose)Button btnShowCitychoose;

    /**
     * This is the host activity, set in onAttach and cleared in onDetach. The click handlers skip
     * the callback while it is null.
     */
    private Listener mListener;
    /**
     * Working copy of the device that every handler reads and writes; the views are refilled from
     * it by updateView.
     */
    private DevVo mDevVo;
    /**
     * Mirrors the lock state last shown. onLockClick reads it to choose between lock and unlock.
     */
    private boolean mIsLocked;

    /**
     * The host activity must implement this, or onAttach throws. Each callback gets a new DevJo
     * built from the current edits.
     */
    public interface Listener{
        void onTryDevice(DevJo devJo);
        void onAddNewDevice(DevJo devJo);
        void onShareDevice(DevJo devJo);
    }

    /**
     * The device travels as a JSON string in the arguments, so onCreate can rebuild it whenever
     * the fragment is created from those arguments.
     */
    public static EditDevDetailNewFragment newInstance(DevJo devJo){
        EditDevDetailNewFragment mdf=new EditDevDetailNewFragment();
        Bundle b=new Bundle();
        b.putString(EXTRA_DEV_JSON,JoHelper.toJson(devJo));
        mdf.setArguments(b);
        return mdf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mDevVo is created even without arguments, so later code can read its fields without a
        // null check.
        mDevVo=new DevVo<>();
        Bundle b=getArguments();
        if(b!=null){
            String json=b.getString(EXTRA_DEV_JSON);
            DevJo jo=new DevJo();
            // If the JSON is missing or fails to parse, the error is only printed and mDevVo is
            // still filled from jo with whatever it holds.
            if(json!=null)
                try{
                    JoHelper.parseJson(jo,new JSONObject(json));
                }catch (JSONException e){
                    e.printStackTrace();
                }
            mDevVo.fromJo(jo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.frag_dev_man_detail_new, container, false);
        // The @Bind fields are null before this call and again after onDestroyView unbinds them.
        ButterKnife.bind(this,v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement Listener fails here, at attach time, rather than on
            // the first button click.
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The typed name is saved so that the next onStart, through updateView, shows it instead
        // of the name from the arguments.
        mDevVo.name=edtDevName.getText().toString();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateView();
    }

    /**
     * An empty name shows default_dev_name. The city comes from mDevVo.locPo, and failing that
     * from the LocationPo saved through PersistClient. For example, with mDevVo.locPo null and a
     * saved location present, the saved location is shown and also adopted as mDevVo.locPo, so
     * try, add and share send it.
     */
    private void updateView(){
        if(!TextUtils.isEmpty(mDevVo.name))
            edtDevName.setText(mDevVo.name);
        else
            edtDevName.setText(R.string.default_dev_name);

        String city=null;
        if(mDevVo.locPo!=null)
            city=mDevVo.locPo.city;
        if(city==null){
            LocationPo locPo= PersistClient.read(getActivity(),LocationPo.class);
            if(locPo!=null) {
                city = locPo.city;
                mDevVo.locPo=locPo;
            }
        }
        if(city!=null){
            tvDevAddress.setText(city);
        }else
            tvDevAddress.setText("未设置");
        // mIsLocked is reset from mDevVo.isLock on every refresh, so the next lock click matches
        // the labels on screen.
        if(mDevVo.isLock){
            tvDevLock.setText("已锁定");
            btnDevLock.setText("解锁");
            mIsLocked=true;
        }else{
            tvDevLock.setText("未锁定");
            btnDevLock.setText("锁定");
            mIsLocked=false;
        }
    }

    /**
     * Nothing happens when fm is null or a fragment with FRAG_TAG is already present, so repeated
     * calls add it once. Because addToBackStack is used, commit returns the back-stack entry id,
     * which is kept in mBackId for close.
     */
    public void show(int attach,FragmentManager fm) {
        if(fm!=null && fm.findFragmentByTag(FRAG_TAG)==null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.skysdk_slide_in_right,
                    R.anim.skysdk_slide_out_left,
                    R.anim.skysdk_slide_in_left,
                    R.anim.skysdk_slide_out_right);
            ft.replace(attach, this, FRAG_TAG);
            ft.addToBackStack(null);
            mRootAttach=attach;
            mBackId=ft.commit();
        }
    }

    public void close() {
        FragmentManager fm=getFragmentManager();
        if(fm!=null && fm.findFragmentByTag(FRAG_TAG)!=null) {
            // When an id was recorded, popping inclusively removes this fragment's entry and any
            // entries added after it. Otherwise the fragment is simply removed.
            if(mBackId>-1)
                getFragmentManager().popBackStack(mBackId,FragmentManager.POP_BACK_STACK_INCLUSIVE);
            else{
                FragmentTransaction ft=getFragmentManager().beginTransaction();
                ft.remove(this);
                ft.commit();
            }
        }
    }

    @OnClick(R.id.btn_dev_try)
    public void onTryClick(){
        // The name is trimmed, so a name of only spaces counts as empty and shows the dialog. The
        // copy carries mac, name, location and lock state but not id.
        String name=edtDevName.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            DialogUtils.showDialog(getActivity(),"设备名称不能为空",false);
        }else{
            mDevVo.name=name;
            DevVo vo=new DevVo();
            vo.mac=mDevVo.mac;
            vo.name=mDevVo.name;
            vo.locPo=mDevVo.locPo;
            vo.isLock=mDevVo.isLock;
            if(mListener!=null)
                mListener.onTryDevice(vo.toJo());
        }
    }

    @OnClick(R.id.btn_dev_add)
    public void onAddClick(){
        // This checks the name and builds the copy the same way as onTryClick, but sends it to
        // onAddNewDevice.
        String name=edtDevName.getText().toString().trim();
        if(TextUtils.isEmpty(name))
            DialogUtils.showDialog(getActivity(),"设备名称不能为空",false);
        else{
            mDevVo.name=name;
            DevVo vo=new DevVo();
            vo.mac=mDevVo.mac;
            vo.name=mDevVo.name;
            vo.locPo=mDevVo.locPo;
            vo.isLock=mDevVo.isLock;
            if(mListener!=null)
                mListener.onAddNewDevice(vo.toJo());
        }

    }

    @OnClick(R.id.btn_dev_share)
    public void onShareClick(){
        String name=edtDevName.getText().toString().trim();
        if(TextUtils.isEmpty(name))
            DialogUtils.showDialog(getActivity(),"设备名称不能为空",false);
        else{
            mDevVo.name=name;
            DevVo vo=new DevVo();
            // Unlike try and add, share also copies the device id.
            vo.id=mDevVo.id;
            vo.mac=mDevVo.mac;
            vo.name=mDevVo.name;
            vo.locPo=mDevVo.locPo;
            vo.isLock=mDevVo.isLock;
            if(mListener!=null)
                mListener.onShareDevice(vo.toJo());
        }
    }

    @OnClick(R.id.btn_dev_lock)
    public void onLockClick(){
        // The lock or unlock request uses mDevVo.id. The on-screen state changes only inside the
        // success callback.
        if(!mIsLocked){
            HttpAgent.lockDev(getBaseActivity(), mDevVo.id, R.string.comm_loading,
                    new HttpResp.HttpRespListener() {
                        @Override
                        public void onGotResp(HttpResp resp) {
                            if(resp.success){
                                // The view fields are checked because the response can arrive
                                // after onDestroyView has unbound them. The state fields are still
                                // updated in that case.
                                if(btnDevLock!=null){
                                    btnDevLock.setText("解锁");
                                    tvDevLock.setText("已锁定");
                                }
                                mIsLocked=true;
                                mDevVo.isLock=mIsLocked;
                                dismissDialog();
                            } else
                                DialogUtils.showDialog(getActivity(),resp.errMsg,false);
                        }
                    });
        }else
            HttpAgent.unLockDev(getBaseActivity(), mDevVo.id, R.string.comm_loading,
                    new HttpResp.HttpRespListener() {
                        @Override
                        public void onGotResp(HttpResp resp) {
                            if(resp.success){
                                if(btnDevLock!=null){
                                    btnDevLock.setText("锁定");
                                    tvDevLock.setText("未锁定");
                                }
                                mIsLocked=false;
                                mDevVo.isLock=mIsLocked;
                                dismissDialog();
                            } else
                                DialogUtils.showDialog(getActivity(),resp.errMsg,false);
                        }
                    });
    }

    @OnClick(R.id.btn_show_citychoose)
    public void onCitySelClick(){
        // The untrimmed text is saved before the city picker opens, so updateView can restore it
        // later.
        mDevVo.name=edtDevName.getText().toString();
        CitySelectFragment fragment=CitySelectFragment.newInstance();
        // This fragment is passed as the listener, so the pick comes back through
        // cityChooseResult.
        fragment.show(android.R.id.content, getFragmentManager(), this);
    }

    @Override
    public void cityChooseResult( LocationPo locPo) {
        // A null result keeps the previous location. A real pick replaces it, and updateView
        // refreshes every view, not just the address.
        if(locPo!=null){
            mDevVo.locPo=locPo;
            updateView();
        }
    }
}
