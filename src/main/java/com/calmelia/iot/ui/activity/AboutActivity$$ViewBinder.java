/*
 * ButterKnife binder for AboutActivity. bind finds the required tv_about_appver view in the
 * source, casts it to TextView and stores it in tvAboutAppver. unbind sets that field back to
 * null, so the activity no longer holds the view.
 */
package com.calmelia.iot.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calmelia.iot.R;

public class AboutActivity$$ViewBinder<T extends com.calmelia.iot.ui.activity.AboutActivity> implements ButterKnife.ViewBinder<T>
{
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source)
	{
		View view;
		view = (View) finder.findRequiredView(source, R.id.tv_about_appver, "field 'tvAboutAppver'");
		target.tvAboutAppver = (TextView) finder.castView(view, R.id.tv_about_appver, "field 'tvAboutAppver'");
	}

	@Override
	public void unbind(T target)
	{
		target.tvAboutAppver = null;
	}
}
