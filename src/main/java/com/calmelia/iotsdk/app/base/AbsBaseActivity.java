/*
 * Keeps at most one dialog per activity. Every show goes through showDialogFragment, which first
 * closes the current dialog, then records the new one in mCurDialog and adds it without a state
 * check. isStop follows the start and stop callbacks. Creation and destruction register and
 * unregister the activity with MyActivityManager. The background helpers pair up: a bitmap set by
 * setBackgroud is released by recycleBackgroud.
 */
package com.calmelia.iotsdk.app.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calmelia.iotsdk.app.fragment.NetErrDlgFragment;
import com.calmelia.iotsdk.app.fragment.SweetDlgFragment;

/**
 * Base of every screen: registers with MyActivityManager and shows one dialog at a time, the
 * progress, message and network-error dialogs of the app and of the SDK's HTTP calls.
 */
public abstract class AbsBaseActivity extends AppCompatActivity {

    private static final String TAG_DIALOG = "AbsBaseActivity.dialog";

    /** 已停止时不再弹出对话框，HTTP回调线程会读取 */
    public volatile boolean isStop;

    private DialogFragment mCurDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyActivityManager.getInstance().add(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStop = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared again on resume, so the flag set in onStop never outlives a return to the
        // foreground.
        isStop = false;
    }

    @Override
    protected void onStop() {
        // Set before super.onStop, so another thread sees the stop as early as possible.
        isStop = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy; removal also purges references that have already
        // been cleared.
        MyActivityManager.getInstance().remove(this);
        super.onDestroy();
    }

    public void showProgress(int strRes) {
        showProgress(getString(strRes));
    }

    public void showProgress(String msg) {
        showProgress(msg, true, 0, null);
    }

    /**
     * @param timeoutMs after this time, if the progress is still shown, it closes and onTimeout
     *                  runs; 0 means no limit
     */
    public void showProgress(String msg, boolean cancelable, int timeoutMs, Runnable onTimeout) {
        SweetDlgFragment.DlgParam param = new SweetDlgFragment.DlgParam();
        param.dlgType = SweetDlgFragment.TYPE_PROGRESS;
        param.content = msg;
        param.canCancle = cancelable;
        // With a positive timeout the dialog is shown as a short dialog of that length, with
        // onTimeout as its dismiss action. With 0 or less, onTimeout is ignored.
        if (timeoutMs > 0) {
            param.isShort = true;
            param.shortShowTime = timeoutMs;
            param.onDismiss = onTimeout;
        }
        changeShowDialog(param);
    }

    /**
     * Closes the dialog shown now, without running its onDismiss.
     */
    public void dismissDialog() {
        // A SweetDlgFragment is closed silently; any other dialog is dismissed while allowing
        // state loss.
        if (mCurDialog instanceof SweetDlgFragment) {
            ((SweetDlgFragment) mCurDialog).dismissSilently();
        } else if (mCurDialog != null) {
            mCurDialog.dismissAllowingStateLoss();
        }
        // Cleared in every case, so the next show starts with no dialog.
        mCurDialog = null;
    }

    /**
     * Shows the dialog described by param in place of the one shown now.
     */
    public DialogFragment changeShowDialog(SweetDlgFragment.DlgParam param) {
        return showDialogFragment(SweetDlgFragment.newInstance(param));
    }

    /**
     * @param type 1: 无网络, 3: 连接服务器失败
     */
    public void showNetworkErrDlg(int type, final NetErrDlgFragment.NetworkRetryCallback cb) {
        // 重试对话框显示时，再失败的请求加入其中，重试时一并重发
        if (mCurDialog instanceof NetErrDlgFragment && ((NetErrDlgFragment) mCurDialog).addRetry(cb)) {
            // addRetry returning true means the callback joined the open dialog, so no second
            // dialog appears.
            return;
        }
        // The cancel callback is this activity when it implements NetworkCancelCallback, and none
        // otherwise.
        NetErrDlgFragment.NetworkCancelCallback cancel = this instanceof NetErrDlgFragment.NetworkCancelCallback
                ? (NetErrDlgFragment.NetworkCancelCallback) this : null;
        showDialogFragment(NetErrDlgFragment.newInstance(type, cb, cancel));
    }

    private DialogFragment showDialogFragment(DialogFragment dialog) {
        // The current dialog is closed even when the activity is finishing and the new one is not
        // shown; callers then get null.
        dismissDialog();
        if (isFinishing()) {
            return null;
        }
        mCurDialog = dialog;
        // commitAllowingStateLoss lets this run after the state has been saved, but a dialog added
        // then may be lost if that state is restored.
        getSupportFragmentManager().beginTransaction().add(dialog, TAG_DIALOG).commitAllowingStateLoss();
        return dialog;
    }

    /**
     * 设置背景，在onStop中用recycleBackgroud释放。图片另行解码，不与资源缓存共用，释放时才能回收
     */
    protected void setBackgroud(View v, int drawableRes) {
        if (v != null) {
            // The bitmap decoded here belongs only to this view, so recycleBackgroud can recycle
            // it. If decoding fails, the plain resource is used instead.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableRes);
            if (bitmap != null) {
                v.setBackground(new BitmapDrawable(getResources(), bitmap));
            } else {
                v.setBackgroundResource(drawableRes);
            }
        }
    }

    protected void recycleBackgroud(View v) {
        if (v != null) {
            Drawable bg = v.getBackground();
            // The background is detached before recycling so the view never draws a recycled
            // bitmap. Any BitmapDrawable background is recycled here, not only one set by
            // setBackgroud.
            v.setBackground(null);
            if (bg instanceof BitmapDrawable && ((BitmapDrawable) bg).getBitmap() != null) {
                ((BitmapDrawable) bg).getBitmap().recycle();
            }
        }
    }
}
