/*
 * Asks the user to put the device into setup mode and reports whether they confirmed or cancelled.
 * Both buttons forward to a Listener that the host activity must implement. The fragment holds
 * that listener only while attached.
 */
package com.calmelia.iot.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseFragment;

/**
 * 配网第二步：提示用户让设备进入配网状态
 */
public class SmartlinkHintFragment extends BaseFragment {

    private Listener mListener;

    public static SmartlinkHintFragment newInstance() {
        return new SmartlinkHintFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_dev_smartlink_hint, container, false);
        view.findViewById(R.id.btn_hint_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing if the fragment is already detached and the listener is null.
                if (mListener != null) {
                    mListener.onHintConfirm();
                }
            }
        });
        view.findViewById(R.id.btn_hint_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onHintCancel();
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement Listener makes the attach fail with a
            // ClassCastException naming the activity.
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SmartlinkHintFragment.Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so late button clicks reach no one.
        mListener = null;
    }

    public interface Listener {
        void onHintConfirm();

        void onHintCancel();
    }
}
