/*
 * Shows a retry-or-cancel dialog for failed network requests and gathers the retry callbacks of
 * every request that fails while it is open. newInstance stores the first retry callback and the
 * cancel callback in fields. addRetry appends more callbacks until onDismiss marks the dialog
 * closed, after which it refuses them. Pressing retry calls each gathered callback in turn; cancel
 * calls only the single cancel callback.
 */
package com.calmelia.iotsdk.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog shown when requests cannot reach the cloud: retry repeats each of them, cancel gives
 * up.
 */
public class NetErrDlgFragment extends DialogFragment {

    public interface NetworkRetryCallback {
        void onRetryNetwork();
    }

    /**
     * Implemented by a screen that shows its own state once the user gives up.
     */
    public interface NetworkCancelCallback {
        void onCancelNetwork();
    }

    private static final String ARG_TYPE = "type";

    /**
     * Kept in fields, not in the arguments Bundle, which carries only the type.
     */
    private final List<NetworkRetryCallback> mRetries = new ArrayList<>();
    private NetworkCancelCallback mCancel;
    /**
     * Set once the dialog is dismissed; from then on addRetry refuses new callbacks.
     */
    private boolean mClosed;

    /**
     * @param type 1: 无网络, 3: 连接服务器失败
     */
    public static NetErrDlgFragment newInstance(int type, NetworkRetryCallback retry, NetworkCancelCallback cancel) {
        NetErrDlgFragment fragment = new NetErrDlgFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        // A null retry is accepted here, because the retry click skips null entries.
        fragment.mRetries.add(retry);
        fragment.mCancel = cancel;
        return fragment;
    }

    /**
     * A further request that failed while this dialog shows joins it.
     *
     * @return false once the dialog is closed
     */
    public boolean addRetry(NetworkRetryCallback retry) {
        if (mClosed) {
            return false;
        }
        mRetries.add(retry);
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // AlertDialog dismisses itself after either button's listener runs, so every choice ends
        // here and closes the callback list.
        mClosed = true;
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments fall back to type 1, and any value other than 1, such as 3, selects
        // the server-failure texts.
        int type = getArguments() != null ? getArguments().getInt(ARG_TYPE) : 1;
        return new AlertDialog.Builder(getActivity())
                .setTitle(type == 1 ? "网络不可用" : "连接服务器失败")
                .setMessage(type == 1 ? "请检查网络设置后重试" : "服务器暂时无法访问，请稍后重试")
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each gathered callback runs once per click, in the order newInstance and
                        // addRetry added them.
                        for (NetworkRetryCallback retry : mRetries) {
                            if (retry != null) {
                                retry.onRetryNetwork();
                            }
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCancel != null) {
                            mCancel.onCancelNetwork();
                        }
                    }
                })
                .create();
    }
}
