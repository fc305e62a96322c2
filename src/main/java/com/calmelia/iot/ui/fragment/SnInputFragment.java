/*
 * Collects a device serial number, typed or read from a barcode, checks it and hands it to the
 * host activity. onAttach requires the host to implement Listener. The scan button opens the
 * capture screen, and onActivityResult writes what it read into the text field. The submit button
 * runs the checks in order before calling onGotInputSn. show and close push and pop the fragment
 * on the back stack under FRAG_TAG.
 */
package com.calmelia.iot.ui.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.calmelia.iot.ui.activity.ZXingCaptureActivity;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.persist.PersistClient;
import com.calmelia.iotsdk.util.DialogUtils;
import com.calmelia.iotsdk.util.ValidateHelper;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class SnInputFragment extends BaseFragment {
    /**
     * Serves as the transaction tag and as the lookup key that keeps show and close from acting
     * twice.
     */
    public static final String FRAG_TAG = SnInputFragment.class.getSimpleName();

    @Bind(R.id.edt_dev_sn)
    EditText edtDevSn;
    @Bind(R.id.btn_scan_code)
    Button btnScanCode;
    @Bind(R.id.tv_hint_scan_code)
    TextView tvHintScanCode;
    @Bind(R.id.btn_submit_sn)
    Button btnSubmitSn;

    private Listener mListener;

    public static SnInputFragment newInstance() {
        SnInputFragment fragment = new SnInputFragment();
        return fragment;
    }

    public SnInputFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_dev_input_sn, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for a request code that is not the scanner's; a
        // cancelled scan returns a result with empty contents. Both cases end in the no-result
        // dialog.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            String scanResult = result.getContents();
            if(!TextUtils.isEmpty(scanResult)) {
                edtDevSn.setText(scanResult);
            } else {
                DialogUtils.showDialog(getActivity(), "未扫描出结果", false);
            }
        } else {
            DialogUtils.showDialog(getActivity(), "未扫描出结果", false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time when the host does not implement Listener, rather than
            // on the first submit.
            mListener = (Listener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onSubmitSnClick checks for null, so a submit after detach skips the callback.
        mListener = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The field is also cleared when the scanner covers this screen. The scan result is
        // delivered after that, so a scanned value still reaches the field.
        edtDevSn.setText("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    public void show(int rootAttach, FragmentManager fm) {
        if(fm == null) {
            return;
        }

        // If a fragment already holds FRAG_TAG, nothing happens, so repeated calls add only one
        // back stack entry.
        if (fm.findFragmentByTag(FRAG_TAG) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.skysdk_slide_in_right, R.anim.skysdk_slide_out_left,
                    R.anim.skysdk_slide_in_left, R.anim.skysdk_slide_out_right);
            ft.replace(rootAttach, this, FRAG_TAG);
            ft.addToBackStack(null);
            mRootAttach = rootAttach;
            // Because addToBackStack was called, commit returns the back stack entry id that close
            // pops to.
            mBackId = ft.commit();
        }
    }

    public void close() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }

        if (fm.findFragmentByTag(FRAG_TAG) == null) {
            return;
        }

        // Popping inclusive of mBackId removes this entry and any above it. Without a recorded id,
        // the fragment is removed directly.
        if (mBackId > -1) {
            getFragmentManager().popBackStack(mBackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
        }
    }

    //提交SN
    @OnClick(R.id.btn_submit_sn)
    public void onSubmitSnClick() {
        // The checks run in order: empty, pattern from regex_sn, already bound, then the listener.
        // Each failure shows one dialog and stops.
        String sn = edtDevSn.getText().toString().trim();

        if (ValidateHelper.isEmpty(sn)) {
            DialogUtils.showDialog(getActivity(), "请输入或扫描条形码", false);
        } else if (!ValidateHelper.isSnNum(sn, getString(R.string.regex_sn))) {
            DialogUtils.showDialog(getActivity(), "请输入14位正确的机身编号", false);
        } else if (isDevBinded(sn)) {
            DialogUtils.showDialog(getActivity(), "此设备已经被绑定不能重复添加", false);
        } else if(mListener != null) {
            mListener.onGotInputSn(sn);
        }
    }

    @OnClick(R.id.btn_scan_code)
    public void onScanCodeClick() {
        // Accepts any barcode type and allows rotation. The result comes back through
        // onActivityResult.
        IntentIntegrator.forSupportFragment(this)
                .setCaptureActivity(ZXingCaptureActivity.class)
                .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                .setPrompt("请将条形码/二维码置于取景框中扫描")
                .setOrientationLocked(false)
                .setBeepEnabled(true)
                .initiateScan();
    }

    private boolean isDevBinded(String sn) {
        // A null or empty stored list means nothing is bound, and entries without a serial are
        // skipped. Matching against the trimmed input is exact.
        DevJo[] devJos = PersistClient.getDevJos(getActivity());

        if (devJos != null && devJos.length > 0) {
            for (int i = 0; i < devJos.length; i++) {
                if (devJos[i].device_sn != null && devJos[i].device_sn.equals(sn)) {
                    return true;
                }
            }
        }

        return false;
    }

    public interface Listener {
        void onGotInputSn(String sn);
    }
}
