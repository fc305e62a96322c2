package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Local replacement for the alert-view library, which no registry serves: an action sheet at the
 * bottom of the screen, or an alert in its middle, listing the destructive items, the other items
 * and cancel. A tap on an item calls onItemClick with its index (-1 for cancel) and then
 * dismisses, which calls onDismiss.
 */
public class AlertView {

    public enum Style {
        ActionSheet, Alert
    }

    private static final int CANCELPOSITION = -1;

    /**
     * A plain Dialog holds the view here. The library's AlertView instead adds its view to the
     * activity's window and animates it in and out.
     */
    private final Dialog mDialog;
    private OnDismissListener mOnDismissListener;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (title != null) {
            root.addView(newText(context, title));
        }
        if (msg != null) {
            root.addView(newText(context, msg));
        }
        List<String> items = new ArrayList<>();
        if (destructive != null) {
            items.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            items.addAll(Arrays.asList(others));
        }
        // Destructive and other items get the same plain Button here. The library's AlertView
        // shows destructive items in red.
        for (int i = 0; i < items.size(); i++) {
            root.addView(newItem(context, items.get(i), i, onItemClickListener));
        }
        if (cancel != null) {
            root.addView(newItem(context, cancel, CANCELPOSITION, onItemClickListener));
        }
        mDialog.setContentView(root);
        if (style == Style.ActionSheet && mDialog.getWindow() != null) {
            mDialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss(AlertView.this);
                }
            }
        });
    }

    private static TextView newText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        return view;
    }

    private Button newItem(Context context, String text, final int position, final OnItemClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(AlertView.this, position);
                }
                dismiss();
            }
        });
        return button;
    }

    public AlertView setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
        return this;
    }

    public AlertView setCancelable(boolean isCancelable) {
        mDialog.setCancelable(isCancelable);
        mDialog.setCanceledOnTouchOutside(isCancelable);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    private void dismiss() {
        mDialog.dismiss();
    }
}
