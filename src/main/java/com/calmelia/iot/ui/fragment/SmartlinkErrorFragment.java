/*
 * Shows why a network-setup attempt failed and passes the user's retry or cancel choice to the
 * host activity. newInstance stores the error in the arguments, and onCreateView reads it back and
 * shows its message. The two buttons call the Listener that onAttach took from the activity. The
 * listener is cleared on detach, so clicks after that do nothing.
 */
package com.calmelia.iot.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseFragment;

/**
 * 配网失败页：显示失败原因，可重试或退出
 */
public class SmartlinkErrorFragment extends BaseFragment {
    private static final String ARG_ERROR = "error";

    private Listener mListener;

    public static SmartlinkErrorFragment newInstance(SmartlinkProgressFragment.Error error) {
        SmartlinkErrorFragment fragment = new SmartlinkErrorFragment();
        Bundle args = new Bundle();
        // The error goes into the arguments rather than a field, so it survives the system
        // recreating the fragment.
        args.putSerializable(ARG_ERROR, error);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_dev_smartlink_error, container, false);
        // Missing arguments or a null error leave the message view as the layout defines it.
        SmartlinkProgressFragment.Error error = getArguments() != null
                ? (SmartlinkProgressFragment.Error) getArguments().getSerializable(ARG_ERROR) : null;
        if (error != null) {
            ((TextView) view.findViewById(R.id.tv_err_msg)).setText(error.getMsg());
        }
        view.findViewById(R.id.btn_err_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against clicks that arrive after onDetach has cleared the listener.
                if (mListener != null) {
                    mListener.onErrRetry();
                }
            }
        });
        view.findViewById(R.id.btn_err_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onErrCancel();
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Listener; otherwise attaching fails at once with a
        // message naming the activity.
        try {
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SmartlinkErrorFragment.Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the fragment does not hold it past detach.
        mListener = null;
    }

    public interface Listener {
        void onErrRetry();

        void onErrCancel();
    }
}
