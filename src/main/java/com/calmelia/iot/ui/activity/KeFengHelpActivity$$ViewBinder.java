/*
 * Binds the help screen's toolbar and four clickable rows into a KeFengHelpActivity. Each view is
 * found by id in the source, cast, and stored in its field. Each row also gets a debounced
 * listener that calls the matching handler on the activity, such as the product manual row calling
 * onProductManualClick. unbind nulls all five fields. Handlers should therefore not run after
 * unbinding, because the fields would then be empty.
 */
package com.calmelia.iot.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmelia.iot.R;

public class KeFengHelpActivity$$ViewBinder<T extends KeFengHelpActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The toolbar is bound as a field only and gets no click handler.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        // The description names the field and the method, so a missing id error mentions both.
        view = finder.findRequiredView(source, R.id.rl_product_manual, "field 'rlProductManual' and method 'onProductManualClick'");
        target.rlProductManual = finder.castView(view, R.id.rl_product_manual, "field 'rlProductManual'");
        ((View) view).setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onProductManualClick();
                }
            });
        // Trouble manual row, bound the same way as the row above.
        view = finder.findRequiredView(source, R.id.rl_trouble_manual, "field 'rlTroubleManual' and method 'onTroubleManualClick'");
        target.rlTroubleManual = finder.castView(view, R.id.rl_trouble_manual, "field 'rlTroubleManual'");
        ((View) view).setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onTroubleManualClick();
                }
            });
        // Maintenance row, wired to onMaintenanceClick.
        view = finder.findRequiredView(source, R.id.rl_maintenance, "field 'rlMaintenance' and method 'onMaintenanceClick'");
        target.rlMaintenance = finder.castView(view, R.id.rl_maintenance, "field 'rlMaintenance'");
        ((View) view).setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onMaintenanceClick();
                }
            });
        // Safety precautions row, wired to onSafetyClick.
        view = finder.findRequiredView(source, R.id.rl_safety_precautions, "field 'rlSafetyPrecautions' and method 'onSafetyClick'");
        target.rlSafetyPrecautions = finder.castView(view, R.id.rl_safety_precautions, "field 'rlSafetyPrecautions'");
        ((View) view).setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onSafetyClick();
                }
            });
    }

    @Override
    public void unbind(T target) {
        // The listeners set in bind are not removed here; only the field references are cleared.
        target.toolbar = null;
        target.rlProductManual = null;
        target.rlTroubleManual = null;
        target.rlMaintenance = null;
        target.rlSafetyPrecautions = null;
    }
}
