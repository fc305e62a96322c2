/*
 * Binds the six views of one custom-period row to the matching
 * CustomPeriodAdapter.SimpleViewHolder fields and nulls them on unbind. Each field goes through
 * the same two steps: findRequiredView locates the id in the source view and fails with the given
 * field description if it is absent, then castView converts it to the field's declared type. A
 * layout whose view has a different class therefore fails at bind time rather than on first use.
 */
package com.calmelia.iot.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.calmelia.iot.R;
import com.zcw.togglebutton.ToggleButton;

public class CustomPeriodAdapter$SimpleViewHolder$$ViewBinder<T extends CustomPeriodAdapter.SimpleViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.btn_mode_custom_del, "field 'btnModeCustomDel'");
        target.btnModeCustomDel = finder.castView(view, R.id.btn_mode_custom_del, "field 'btnModeCustomDel'");
        view = finder.findRequiredView(source, R.id.tv_open_time, "field 'tvOpenTime'");
        target.tvOpenTime = finder.castView(view, R.id.tv_open_time, "field 'tvOpenTime'");
        view = finder.findRequiredView(source, R.id.tv_close_time, "field 'tvCloseTime'");
        target.tvCloseTime = finder.castView(view, R.id.tv_close_time, "field 'tvCloseTime'");
        view = finder.findRequiredView(source, R.id.tv_temp_value, "field 'tvTempValue'");
        target.tvTempValue = finder.castView(view, R.id.tv_temp_value, "field 'tvTempValue'");
        view = finder.findRequiredView(source, R.id.swipe_mode_custom, "field 'swipeModeCustom'");
        target.swipeModeCustom = finder.castView(view, R.id.swipe_mode_custom, "field 'swipeModeCustom'");
        view = finder.findRequiredView(source, R.id.tb_mode_open, "field 'tbModeOpen'");
        target.tbModeOpen = finder.castView(view, R.id.tb_mode_open, "field 'tbModeOpen'");
    }

    /**
     * Clearing all six references lets the holder drop the inflated views; any use after this sees
     * null.
     */
    @Override public void unbind(T target) {
        target.btnModeCustomDel = null;
        target.tvOpenTime = null;
        target.tvCloseTime = null;
        target.tvTempValue = null;
        target.swipeModeCustom = null;
        target.tbModeOpen = null;
    }
}
