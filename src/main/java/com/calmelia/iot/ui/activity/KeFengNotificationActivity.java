/*
 * A screen that shows notification rows for app updates, firmware updates, repair, maintenance and
 * promotions. The class itself only names its layout and declares the views that its generated
 * binder fills by id. Text and click handling for these rows are not set in this class.
 */
package com.calmelia.iot.ui.activity;

import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iot.ui.widget.CustomToolbar;

/**
 * The view fields are package-private rather than private so the generated binder in the same
 * package can assign them directly.
 */
public class KeFengNotificationActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    CustomToolbar toolbar;
    @Bind(R.id.tv_update_app_hint)
    TextView tvUpdateAppHint;
    @Bind(R.id.tv_update_app_ver)
    TextView tvUpdateAppVer;
    @Bind(R.id.rl_update_app)
    RelativeLayout rlUpdateApp;
    @Bind(R.id.tv_update_firmware_hint)
    TextView tvUpdateFirmwareHint;
    @Bind(R.id.tv_update_firmware_ver)
    TextView tvUpdateFirmwareVer;
    @Bind(R.id.rl_update_firmware)
    RelativeLayout rlUpdateFirmware;
    @Bind(R.id.tv_repair_hint)
    TextView tvRepairHint;
    @Bind(R.id.tv_repair_hint_2)
    TextView tvRepairHint2;
    @Bind(R.id.rl_repair)
    RelativeLayout rlRepair;
    @Bind(R.id.tv_maintenance_hint)
    TextView tvMaintenanceHint;
    @Bind(R.id.tv_maintenance_hint_2)
    TextView tvMaintenanceHint2;
    @Bind(R.id.rl_maintenance)
    RelativeLayout rlMaintenance;
    @Bind(R.id.rl_promotions)
    RelativeLayout rlPromotions;

    /**
     * Returns the layout resource whose ids must contain every bound view, or binding fails.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_notification;
    }

}
