package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Local replacement for the picker-view library's option picker, which no registry serves: a
 * single-choice list of the options, each followed by the label; choosing one calls
 * onOptionsSelect with its index.
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context mContext;
    private ArrayList<T> mItems = new ArrayList<>();
    private String mLabel = "";
    private int mSelected;
    private OnOptionsSelectListener mListener;

    public OptionsPickerView(Context context) {
        mContext = context;
    }

    public void setPicker(ArrayList<T> items) {
        mItems = items;
    }

    public void setLabels(String label) {
        mLabel = label;
    }

    public void setSelectOptions(int option1) {
        mSelected = option1;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    public void show() {
        String[] labels = new String[mItems.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = mItems.get(i) + mLabel;
        }
        // The options appear as a dialog list, and a tap selects one at once. The library shows a
        // wheel picker at the bottom of the screen that selects only when its confirm button is
        // pressed.
        new AlertDialog.Builder(mContext)
                .setSingleChoiceItems(labels, mSelected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSelected = which;
                        if (mListener != null) {
                            mListener.onOptionsSelect(which, 0, 0);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
