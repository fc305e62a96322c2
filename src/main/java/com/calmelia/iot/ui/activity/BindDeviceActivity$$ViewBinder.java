/*
 * ButterKnife binder for BindDeviceActivity. bind finds the three step labels and the fl_content
 * container in the source, casts each one and assigns it to the matching field. Each lookup
 * carries a field description that appears in the failure message when the view is missing. unbind
 * clears all four fields.
 */
package com.calmelia.iot.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calmelia.iot.R;

public class BindDeviceActivity$$ViewBinder<T extends com.calmelia.iot.ui.activity.BindDeviceActivity> implements ButterKnife.ViewBinder<T>
{
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source)
	{
		View view;
		view = (View) finder.findRequiredView(source, R.id.tv_step_1, "field 'tvStep1'");
		target.tvStep1 = (TextView) finder.castView(view, R.id.tv_step_1, "field 'tvStep1'");
		view = (View) finder.findRequiredView(source, R.id.tv_step_2, "field 'tvStep2'");
		target.tvStep2 = (TextView) finder.castView(view, R.id.tv_step_2, "field 'tvStep2'");
		view = (View) finder.findRequiredView(source, R.id.tv_step_3, "field 'tvStep3'");
		target.tvStep3 = (TextView) finder.castView(view, R.id.tv_step_3, "field 'tvStep3'");
		view = (View) finder.findRequiredView(source, R.id.fl_content, "field 'flContent'");
		target.flContent = (FrameLayout) finder.castView(view, R.id.fl_content, "field 'flContent'");
	}

	@Override
	public void unbind(T target)
	{
		// After unbind, any use of these fields by the activity hits null.
		target.tvStep1 = null;
		target.tvStep2 = null;
		target.tvStep3 = null;
		target.flContent = null;
	}
}
