/*
 * Changes the More screen to use its own layout and to open its own settings, help and
 * notification screens. Feedback is passed to the parent unchanged.
 */
package com.calmelia.iot.ui.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.calmelia.iot.R;

public class KeFengMoreActivity extends MoreActivity {

  @Bind(R.id.iv_notification) ImageView ivNotification;
  @Bind(R.id.rl_notification) RelativeLayout rlNotification;

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_more_kefeng;
  }

  @Override
  void onSettingClick() {
    startActivity(new Intent(this, KeFengSettingsActivity.class));
  }

  @Override
  void onHelpClick() {
    startActivity(new Intent(this, KeFengHelpActivity.class));
  }

  @OnClick(R.id.rl_notification)
  void onNotificationClick() {
    startActivity(new Intent(this, KeFengNotificationActivity.class));
  }

  @Override
  void onFeedBackClick() {
    super.onFeedBackClick();
  }
}
