/*
 * Builds a dialog view in code from the DlgParam given to newInstance: an optional progress bar or
 * coloured type mark, a title, content and a button row. The params live only in a field, so
 * onCreate dismisses silently when a recreated fragment has none. onStart schedules the
 * auto-dismiss for a short notice, and onDismiss and onDestroy cancel it. onDismiss then runs the
 * caller's onDismiss at most once, unless dismissSilently or the recreation path has set mSilent.
 */
package com.calmelia.iotsdk.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's one dialog: a message with up to two buttons, a short notice that closes by itself, or
 * a progress. A button with an action only runs it, so the action decides whether the dialog
 * stays; a button without one closes the dialog.
 */
public class SweetDlgFragment extends DialogFragment {

    /** 对话框类型 */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_ERROR = 1;
    public static final int TYPE_SUCCESS = 2;
    public static final int TYPE_WARNING = 3;
    public static final int TYPE_PROGRESS = 5;

    /** 短提示默认显示时间(ms) */
    private static final int DEFAULT_SHORT_SHOW_TIME = 1500;

    /**
     * Filled by the caller before newInstance; the fragment reads it at each lifecycle step and
     * clears its onDismiss after running it.
     */
    public static class DlgParam {
        /** 0: 普通, 1: 失败, 2: 成功, 3: 警告/确认, 5: 进度 */
        public int dlgType;
        public String title;
        public String content;
        /** 为null时不显示该按钮 */
        public String posBtnTxt;
        public String negBtnTxt;
        public Runnable onPosClick;
        public Runnable onNegClick;
        /** 对话框自行关闭(超时、返回键、点击外部、无动作的按钮)时执行 */
        public Runnable onDismiss;
        /**
         * Drives both setCancelable in onCreate and setCanceledOnTouchOutside on the built dialog.
         */
        public boolean canCancle = true;
        /** 无按钮时在shortShowTime后自动关闭 */
        public Boolean isShort;
        /**
         * Zero or a negative value falls back to DEFAULT_SHORT_SHOW_TIME, 1500 ms.
         */
        public int shortShowTime;
        public DialogInterface.OnKeyListener onKeyListener;
    }

    private DlgParam mParam;
    /**
     * When true, onDismiss skips the caller's onDismiss callback.
     */
    private boolean mSilent;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Uses dismissAllowingStateLoss so the timer may fire after the activity has saved its state.
     */
    private final Runnable mAutoDismiss = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    public static SweetDlgFragment newInstance(DlgParam param) {
        SweetDlgFragment fragment = new SweetDlgFragment();
        fragment.mParam = param;
        return fragment;
    }

    /**
     * Closes the dialog for code that takes over, so its onDismiss does not run.
     */
    public void dismissSilently() {
        // The flag is set before dismissing so that it is in place when onDismiss runs.
        mSilent = true;
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建后参数已丢失，不再显示
        if (mParam == null) {
            // mSilent stops the lost caller's onDismiss from running, and the empty DlgParam lets
            // onCreateDialog, onStart and onDismiss proceed without a null check.
            mSilent = true;
            dismissAllowingStateLoss();
            mParam = new DlgParam();
        }
        setCancelable(mParam.canCancle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        // The padding is 20 dp in pixels, e.g. 40 px at density 2.0.
        int pad = (int) (20 * dp);
        root.setPadding(pad, pad, pad, pad);

        // TYPE_NORMAL and unknown types get neither a progress bar nor a mark.
        if (mParam.dlgType == TYPE_PROGRESS) {
            root.addView(new ProgressBar(getActivity()));
        } else if (mParam.dlgType == TYPE_ERROR || mParam.dlgType == TYPE_SUCCESS || mParam.dlgType == TYPE_WARNING) {
            // 类型标记：失败红色、成功绿色、警告橙色
            View mark = new View(getActivity());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(mParam.dlgType == TYPE_ERROR ? 0xFFE53935 : mParam.dlgType == TYPE_SUCCESS ? 0xFF43A047 : 0xFFFB8C00);
            mark.setBackground(shape);
            root.addView(mark, new LinearLayout.LayoutParams((int) (32 * dp), (int) (32 * dp)));
        }
        if (mParam.title != null) {
            TextView title = newText(mParam.title, 18, dp);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            root.addView(title);
        }
        if (mParam.content != null) {
            root.addView(newText(mParam.content, 15, dp));
        }
        // The row is added only when some button has text; the negative button is added first, so
        // it sits to the left of the positive one.
        if (mParam.posBtnTxt != null || mParam.negBtnTxt != null) {
            LinearLayout buttons = new LinearLayout(getActivity());
            buttons.setGravity(Gravity.CENTER);
            addButton(buttons, mParam.negBtnTxt, mParam.onNegClick);
            addButton(buttons, mParam.posBtnTxt, mParam.onPosClick);
            root.addView(buttons);
        }
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(mParam.canCancle);
        if (mParam.onKeyListener != null) {
            dialog.setOnKeyListener(mParam.onKeyListener);
        }
        return dialog;
    }

    private TextView newText(String text, int sizeSp, float dp) {
        TextView view = new TextView(getActivity());
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, (int) (8 * dp), 0, 0);
        return view;
    }

    /**
     * A null text skips the button; a null action makes the button dismiss the dialog, which then
     * runs the caller's onDismiss.
     */
    private void addButton(LinearLayout parent, String text, final Runnable action) {
        if (text == null) {
            return;
        }
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.run();
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });
        parent.addView(button);
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean hasButton = mParam.posBtnTxt != null || mParam.negBtnTxt != null;
        // Only a short dialog with no buttons closes itself; e.g. isShort true with shortShowTime
        // 0 closes after 1500 ms.
        if (Boolean.TRUE.equals(mParam.isShort) && !hasButton) {
            mHandler.postDelayed(mAutoDismiss, mParam.shortShowTime > 0 ? mParam.shortShowTime : DEFAULT_SHORT_SHOW_TIME);
        }
    }

    @Override
    public void onDestroy() {
        // Removes a pending auto-dismiss so that it cannot fire for a destroyed fragment.
        mHandler.removeCallbacks(mAutoDismiss);
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mHandler.removeCallbacks(mAutoDismiss);
        // The callback is cleared on the DlgParam before it runs, so a second dismissal does not
        // run it again.
        if (!mSilent && mParam.onDismiss != null) {
            Runnable onDismiss = mParam.onDismiss;
            mParam.onDismiss = null;
            onDismiss.run();
        }
    }
}
