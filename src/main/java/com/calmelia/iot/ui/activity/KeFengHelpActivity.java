/*
 * Shows a list of four help topics. Each tapped row opens WebViewActivity with a localized title
 * and one of the help URL constants from AppConsts. The four handlers differ only in the string
 * resource and the URL they pass.
 */
package com.calmelia.iot.ui.activity;

import android.content.Intent;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iot.consts.AppConsts;
import com.calmelia.iot.ui.widget.CustomToolbar;

public class KeFengHelpActivity extends BaseActivity {

  @Bind(R.id.toolbar) CustomToolbar toolbar;
  @Bind(R.id.rl_product_manual) RelativeLayout rlProductManual;
  @Bind(R.id.rl_trouble_manual) RelativeLayout rlTroubleManual;
  @Bind(R.id.rl_maintenance) RelativeLayout rlMaintenance;
  @Bind(R.id.rl_safety_precautions) RelativeLayout rlSafetyPrecautions;

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_help_center;
  }

  @OnClick(R.id.rl_product_manual)
  void onProductManualClick() {
    // The extras use the keys "title" and "mUrl", which every handler here repeats unchanged.
    Intent i = new Intent(this, WebViewActivity.class);
    i.putExtra("title", getString(R.string.help_item_product_manual));
    i.putExtra("mUrl", AppConsts.URL_HELP_PRODUCT);
    startActivity(i);
  }

  @OnClick(R.id.rl_trouble_manual)
  void onTroubleManualClick() {
    Intent i = new Intent(this, WebViewActivity.class);
    i.putExtra("title", getString(R.string.help_item_trouble_manual));
    i.putExtra("mUrl", AppConsts.URL_HELP_TROUBLE);
    startActivity(i);
  }

  @OnClick(R.id.rl_maintenance)
  void onMaintenanceClick() {
    Intent i = new Intent(this, WebViewActivity.class);
    i.putExtra("title", getString(R.string.help_item_maintenance));
    i.putExtra("mUrl", AppConsts.URL_HELP_MAINTAIN);
    startActivity(i);
  }

  @OnClick(R.id.rl_safety_precautions)
  void onSafetyClick() {
    Intent i = new Intent(this, WebViewActivity.class);
    i.putExtra("title", getString(R.string.help_item_safety_precautions));
    i.putExtra("mUrl", AppConsts.URL_HELP_SAFETY);
    startActivity(i);
  }
}
