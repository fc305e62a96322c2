/*
 * About screen that inflates activity_about and, in initView, sets the bound version TextView to
 * the app version name from CommUtils.getVerName.
 */
package com.calmelia.iot.ui.activity;

import android.widget.TextView;

import butterknife.Bind;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iotsdk.util.CommUtils;

/**
 * Des:关于Activity
 */
public class AboutActivity extends BaseActivity
{
    @Bind(R.id.tv_about_appver)
    TextView tvAboutAppver;

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_about;
    }

    @Override
    protected void initView()
    {
        tvAboutAppver.setText(CommUtils.getVerName(this));
    }
}
