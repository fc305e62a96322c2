/*
 * Builds a SweetDlgFragment.DlgParam from many argument combinations and passes it to the hosting
 * activity to show. Every overload ends in showDialog(act, param), which shows the dialog only
 * through an AbsBaseActivity and returns null for any other activity. One family picks the dialog
 * type from a nullable isSuccess flag. The other takes an explicit type, two button labels and
 * click callbacks.
 */
package com.calmelia.iotsdk.util;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.calmelia.iotsdk.app.base.AbsBaseActivity;
import com.calmelia.iotsdk.app.fragment.SweetDlgFragment;

public class DialogUtils {
    /**
     * Only static methods; never instantiated.
     */
    private DialogUtils() {

    }

    /**
     * Title-only dialog: isSuccess is null, so the type ends as TYPE_NORMAL, with no content and
     * isShort true.
     */
    public static DialogFragment showDialog(FragmentActivity act, String title) {
        return DialogUtils.showDialog(act, title, null);
    }

    public static DialogFragment showDialog(FragmentActivity act, String title, Boolean isSuccess) {
        return DialogUtils.showDialog(act, title, null, isSuccess);
    }

    public static DialogFragment showDialog(FragmentActivity act, String title, String content, Boolean isSuccess) {
        return showDialog(act, title, content, isSuccess, null);
    }

    /**
     * Same as the content overload with content null, so a dismiss callback can go with just a
     * title.
     */
    public static DialogFragment showDialog(FragmentActivity act, String title, Boolean isSuccess, Runnable onDismiss) {
        return showDialog(act, title, null, isSuccess, onDismiss);
    }

    /**
     * isSuccess picks the dialog type: null gives normal, false error, true success. This overload
     * always sets isShort to true.
     */
    public static DialogFragment showDialog(FragmentActivity act, String title, String content, Boolean isSuccess, Runnable onDismiss) {
        SweetDlgFragment.DlgParam param = new SweetDlgFragment.DlgParam();
        param.dlgType = isSuccess == null ? SweetDlgFragment.TYPE_NORMAL : (isSuccess ? SweetDlgFragment.TYPE_SUCCESS : SweetDlgFragment.TYPE_ERROR);
        param.title = title;
        param.content = content;
        param.isShort = true;
        param.onDismiss = onDismiss;

        return showDialog(act, param);
    }

    /**
     * Same type mapping as the overload above, but isShort is taken from the caller instead of
     * being forced to true.
     */
    public static DialogFragment showDialog(FragmentActivity act, String title, String content, Boolean isSuccess, Boolean isShort, Runnable onDismiss) {
        SweetDlgFragment.DlgParam param = new SweetDlgFragment.DlgParam();
        param.dlgType = isSuccess == null ? SweetDlgFragment.TYPE_NORMAL : (isSuccess ? SweetDlgFragment.TYPE_SUCCESS : SweetDlgFragment.TYPE_ERROR);
        param.title = title;
        param.content = content;
        param.isShort = isShort;
        param.onDismiss = onDismiss;

        return showDialog(act, param);
    }

    /**
     * Two buttons of TYPE_NORMAL with no click or dismiss callbacks.
     */
    public static DialogFragment showDialog(FragmentActivity act, String title, String content, String btnStr1, String btnStr2) {
        return DialogUtils.showDialog(act, title, content, btnStr1, btnStr2, null, null, SweetDlgFragment.TYPE_NORMAL);
    }

    public static DialogFragment showDialog(FragmentActivity act, String title, String content, String btnStr1, String btnStr2, int DialogType) {
        return DialogUtils.showDialog(act, title, content, btnStr1, btnStr2, null, null, DialogType);
    }

    public static DialogFragment showDialog(FragmentActivity act, String title, String content, String btnStr1, String btnStr2, Runnable onPosClick, Runnable onNegClick, int DialogType) {
        return DialogUtils.showDialog(act, title, content, btnStr1, btnStr2, onPosClick, onNegClick, null, DialogType);
    }

    public static DialogFragment showDialog(FragmentActivity act, String title, String content, String btnNameLeft, String btnNameRight, Runnable onPosClick, Runnable onNegClick, Runnable onDismiss, int DialogType) {
        SweetDlgFragment.DlgParam param = new SweetDlgFragment.DlgParam();

        param.dlgType = DialogType;
        param.title = title;
        param.content = content;
        param.onPosClick = onPosClick;
        param.onNegClick = onNegClick;
        param.onDismiss = onDismiss;

        // Only an empty string is swapped for a default label; null is passed on unchanged.
        if (btnNameLeft != null && btnNameLeft.equals("")) {
            btnNameLeft = "\u786e\u8ba4";
        }

        if (btnNameRight != null && btnNameRight.equals("")) {
            btnNameRight = "\u53d6\u6d88";
            // When the right button gets its default label, onNegClick also becomes the dismiss
            // handler unless one was given. For example, right label "" with onDismiss null and
            // onNegClick r sets onDismiss to r.
            param.onDismiss = param.onDismiss == null ? onNegClick : param.onDismiss;
        }
        param.posBtnTxt = btnNameLeft;
        param.negBtnTxt = btnNameRight;

        return DialogUtils.showDialog(act, param);
    }

    /**
     * Returns whatever changeShowDialog returns. Callers must cope with null, which comes back
     * when act is not an AbsBaseActivity and nothing is shown.
     */
    public static DialogFragment showDialog(FragmentActivity act, SweetDlgFragment.DlgParam param) {
        if (act instanceof AbsBaseActivity) {
            return ((AbsBaseActivity) act).changeShowDialog(param);
        }

        return null;
    }
}
