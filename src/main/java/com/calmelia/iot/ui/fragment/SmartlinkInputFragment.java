/*
 * Collects the Wi-Fi name and password for device setup and hands them to the host activity.
 * onResume refills the name from the phone's current connection, or empties it when the phone has
 * no Wi-Fi. The confirm button checks that the name is present before calling the Listener taken
 * in onAttach.
 */
package com.calmelia.iot.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseFragment;
import com.calmelia.iotsdk.util.WiFiHelper;

/**
 * 配网第一步：填写手机当前连接的WiFi及其密码
 */
public class SmartlinkInputFragment extends BaseFragment {

    private Listener mListener;
    private EditText mEdtSsid;
    private EditText mEdtPasswd;

    public static SmartlinkInputFragment newInstance() {
        return new SmartlinkInputFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_dev_smartlink_input, container, false);
        mEdtSsid = (EditText) view.findViewById(R.id.edt_wifi_ssid);
        mEdtPasswd = (EditText) view.findViewById(R.id.edt_wifi_passwd);
        view.findViewById(R.id.btn_wifi_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        // The name field is refilled on every resume, so an edit the user made before leaving the
        // page is replaced.
        super.onResume();
        // 每次回到该页都显示手机当前连接的WiFi
        mEdtSsid.setText(WiFiHelper.isWifiConnected(getActivity()) ? WiFiHelper.getCurrentSSID(getActivity()) : "");
    }

    private void onConfirmClick() {
        // The name is trimmed, so a name of only spaces counts as empty. The password is passed
        // untrimmed and may be empty.
        String ssid = mEdtSsid.getText().toString().trim();
        // An empty name means the phone had no Wi-Fi when the page resumed, or the user cleared
        // the field. The listener is not called, and a toast explains why.
        if (TextUtils.isEmpty(ssid)) {
            Toast.makeText(getActivity(), "请先将手机连接到WiFi", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mListener != null) {
            mListener.onConfirmWiFiInfo(ssid, mEdtPasswd.getText().toString());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement Listener, or attaching throws.
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SmartlinkInputFragment.Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, confirm clicks pass the check but reach no listener.
        mListener = null;
    }

    public interface Listener {
        void onConfirmWiFiInfo(String ssid, String passwd);
    }
}
