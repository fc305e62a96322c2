/*
 * Binds the hour label and ring-wave image of one HourCircleAdapter row to its ViewHolder fields,
 * failing at bind if either id is missing or of the wrong type, and clears both on unbind.
 */
package com.calmelia.iot.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calmelia.iot.R;

public class HourCircleAdapter$ViewHolder$$ViewBinder<T extends HourCircleAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_hour_num, "field 'tvHourNum'");
        target.tvHourNum = finder.castView(view, R.id.tv_hour_num, "field 'tvHourNum'");
        view = finder.findRequiredView(source, R.id.iv_ring_wave, "field 'ivRingWave'");
        target.ivRingWave = finder.castView(view, R.id.iv_ring_wave, "field 'ivRingWave'");
    }

    /**
     * Nulling both fields releases the row's views.
     */
    @Override public void unbind(T target) {
        target.tvHourNum = null;
        target.ivRingWave = null;
    }
}
