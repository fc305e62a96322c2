/*
 * Shows one device's name, city and lock state for editing and hands the edited record back to the
 * hosting activity. newInstance puts a DevJo as JSON into the arguments, and onCreate parses it
 * into the DevVo model that every handler reads and writes. updateView repaints the views from
 * that model in onStart and after a city is chosen. The name the user typed is copied into the
 * model first, so a repaint keeps it. The lock button calls HttpAgent, the city button opens
 * CitySelectFragment with this fragment as its listener, and commit passes the model as a DevJo to
 * the activity's Listener.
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

public class EditDevDetailFragment extends BaseFragment implements CitySelectFragment.OnCityChooseListener {

    /**
     * show and close look the fragment up by this tag, so show adds at most one copy while one is
     * attached.
     */
    public static final String FRAG_TAG = EditDevDetailFragment.class.getSimpleName();

    private static final String EXTRA_DEV_JSON = "dev_json";

    private Listener mListener;

    @Bind(R.id.tv_dev_name)
    EditText edtDevName;

    @Bind(R.id.tv_dev_address)
    TextView tvDevAddress;

    @Bind(R.id.tv_dev_lock)
    TextView tvDevLock;

    @Bind(R.id.btn_dev_lock)
    Button btnDevLock;

    @Bind(R.id.btn_dev_try)
    Button btnDevCommit;

    @Bind(R.id.btn_show_citychoose)
    Button btnShowCitychoose;

    /**
     * Working copy of the device: it holds edits across view rebuilds and is what commit converts
     * back to a DevJo.
     */
    private DevVo mDevVo;

    /**
     * Mirrors mDevVo.isLock and decides whether the next tap locks or unlocks; updateView resets
     * it from the model, and the lock callbacks change both together.
     */
    private boolean mIsLocked;

    public interface Listener {
        void onSubmitNewDevInfo(DevJo devMo);
    }

    public static EditDevDetailFragment newInstance(DevJo devJo) {
        EditDevDetailFragment mdf = new EditDevDetailFragment();
        Bundle b = new Bundle();
        b.putString(EXTRA_DEV_JSON, JoHelper.toJson(devJo));
        mdf.setArguments(b);
        return mdf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is created even without arguments, so handlers never see a null mDevVo. If the
        // JSON is missing or fails to parse, fromJo still copies an empty DevJo.
        mDevVo = new DevVo();
        Bundle b = getArguments();
        if (b != null) {
            String json = b.getString(EXTRA_DEV_JSON);
            DevJo jo = new DevJo();
            if (json != null) {
                try {
                    JoHelper.parseJson(jo, new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mDevVo.fromJo(jo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.frag_dev_man_detail, container, false);
        ButterKnife.bind(this, v);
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
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the typed name, so the updateView in the next onStart writes it back instead of an
        // older model value.
        mDevVo.name = edtDevName.getText().toString();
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
     * Skipped when a fragment with FRAG_TAG is already present, so repeated calls don't stack
     * copies. The id returned by commit is kept so close can pop exactly this entry.
     */
    public void show(int rootAttach, FragmentManager fm) {
        if (fm != null && fm.findFragmentByTag(FRAG_TAG) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.skysdk_slide_in_right,R.anim.skysdk_slide_out_left,R.anim.skysdk_slide_in_left,R.anim.skysdk_slide_out_right);
            ft.replace(rootAttach, this, FRAG_TAG);
            ft.addToBackStack(null);
            mRootAttach = rootAttach;
            mBackId = ft.commit();
        }
    }

    public void close() {
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.findFragmentByTag(FRAG_TAG) != null) {
            // commit returns a non-negative id only for a transaction added to the back stack.
            // Popping inclusively removes this fragment and restores the one it replaced; the else
            // branch just removes it.
            if (mBackId > -1) {
                getFragmentManager().popBackStack(mBackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.remove(this);
                ft.commit();
            }
        }
    }

    @OnClick(R.id.btn_dev_try)
    public void onCommitClick() {
        // A name of only spaces counts as empty: "  " trims to "" and shows the error dialog
        // instead of submitting.
        String name = edtDevName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            DialogUtils.showDialog(getActivity(), "设备名称不能为空", false);
        } else {
            mDevVo.name = name;
            // data is set to null before toJo runs, so the submitted record is built without the
            // loaded data value.
            mDevVo.data = null;
            if (mListener != null) {
                mListener.onSubmitNewDevInfo(mDevVo.toJo());
            }
        }
    }

    @OnClick(R.id.btn_dev_lock)
    public void onLockClick() {
        // The request follows mIsLocked, and the state flips only in the success callback. A
        // failed request leaves the labels and flag as they were and shows resp.errMsg.
        if (!mIsLocked) {
            HttpAgent.lockDev(getBaseActivity(), mDevVo.id, R.string.comm_loading, new HttpResp.HttpRespListener() {
                @Override
                public void onGotResp(HttpResp resp) {
                    if (resp.success) {
                        // The reply can arrive after onDestroyView has nulled the views. The label
                        // update is then skipped, but the flag and model still change, so the next
                        // updateView shows the new state.
                        if (btnDevLock != null) {
                            btnDevLock.setText("解锁");
                            tvDevLock.setText("已锁定");
                        }
                        mIsLocked = true;
                        mDevVo.isLock = mIsLocked;
                        dismissDialog();
                    } else {
                        DialogUtils.showDialog(getActivity(), resp.errMsg, false);
                    }
                }
            });
        } else {
            HttpAgent.unLockDev(getBaseActivity(), mDevVo.id, R.string.comm_loading, new HttpResp.HttpRespListener() {
                @Override
                public void onGotResp(HttpResp resp) {
                    if (resp.success) {
                        if (btnDevLock != null) {
                            btnDevLock.setText("锁定");
                            tvDevLock.setText("未锁定");
                        }
                        mIsLocked = false;
                        mDevVo.isLock = mIsLocked;
                        dismissDialog();
                    } else {
                        DialogUtils.showDialog(getActivity(), resp.errMsg, false);
                    }
                }
            });
        }
    }

    @OnClick(R.id.btn_show_citychoose)
    public void onCitySelClick() {
        // Opening the picker can rebuild this view, and the repaint takes the name from the model,
        // so the current text is stored first.
        mDevVo.name = edtDevName.getText().toString();
        CitySelectFragment fragment = CitySelectFragment.newInstance();
        fragment.show(android.R.id.content, getFragmentManager(), this);
    }

    private void updateView() {
        if (TextUtils.isEmpty(mDevVo.name)) {
            edtDevName.setText(getString(R.string.default_dev_name));
        } else {
            edtDevName.setText(mDevVo.name);
        }

        String city = null;
        if (mDevVo.locPo != null) {
            city = mDevVo.locPo.city;
        }
        // When the device has no city, the LocationPo read through PersistClient is used and also
        // stored in the model, so a later commit submits that location.
        if (city == null) {
            LocationPo locPo = PersistClient.read(getActivity(), LocationPo.class);
            if (locPo != null) {
                city = locPo.city;
                mDevVo.locPo = locPo;
            }
        }
        if (city != null) {
            tvDevAddress.setText(city);
        } else {
            tvDevAddress.setText("未设置");
        }

        // The labels and mIsLocked are rebuilt from the model on every repaint, so the next lock
        // tap matches what the screen shows.
        if (mDevVo.isLock) {
            tvDevLock.setText("已锁定");
            btnDevLock.setText("解锁");
            mIsLocked = true;
        } else {
            tvDevLock.setText("未锁定");
            btnDevLock.setText("锁定");
            mIsLocked = false;
        }
    }

    @Override
    public void cityChooseResult(LocationPo locPo) {
        // A null result keeps the current location; otherwise the chosen one replaces it and the
        // views repaint.
        if (locPo != null) {
            mDevVo.locPo = locPo;
            updateView();
        }
    }
}
