/*
 * Copies view references from a layout source into the fourteen annotated fields of the
 * notification screen, and clears them again. bind looks up each id through the Finder, casts the
 * result to the field's type and assigns it to the target. The quoted string names the field for
 * the error raised when a view is missing. unbind sets the same fourteen fields back to null, so
 * the target keeps no views after it is called. Nothing here attaches listeners; it only assigns
 * views.
 */
package com.calmelia.iot.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.calmelia.iot.R;

/**
 * The type parameter lets the binder serve this activity or a subclass of it, since only the
 * inherited fields are touched.
 */
public class KeFengNotificationActivity$$ViewBinder<T extends KeFengNotificationActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // One local is reused for every lookup; each value is needed only until its cast.
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tv_update_app_hint, "field 'tvUpdateAppHint'");
    target.tvUpdateAppHint = finder.castView(view, R.id.tv_update_app_hint, "field 'tvUpdateAppHint'");
    view = finder.findRequiredView(source, R.id.tv_update_app_ver, "field 'tvUpdateAppVer'");
    target.tvUpdateAppVer = finder.castView(view, R.id.tv_update_app_ver, "field 'tvUpdateAppVer'");
    view = finder.findRequiredView(source, R.id.rl_update_app, "field 'rlUpdateApp'");
    target.rlUpdateApp = finder.castView(view, R.id.rl_update_app, "field 'rlUpdateApp'");
    view = finder.findRequiredView(source, R.id.tv_update_firmware_hint, "field 'tvUpdateFirmwareHint'");
    target.tvUpdateFirmwareHint = finder.castView(view, R.id.tv_update_firmware_hint, "field 'tvUpdateFirmwareHint'");
    view = finder.findRequiredView(source, R.id.tv_update_firmware_ver, "field 'tvUpdateFirmwareVer'");
    target.tvUpdateFirmwareVer = finder.castView(view, R.id.tv_update_firmware_ver, "field 'tvUpdateFirmwareVer'");
    view = finder.findRequiredView(source, R.id.rl_update_firmware, "field 'rlUpdateFirmware'");
    target.rlUpdateFirmware = finder.castView(view, R.id.rl_update_firmware, "field 'rlUpdateFirmware'");
    view = finder.findRequiredView(source, R.id.tv_repair_hint, "field 'tvRepairHint'");
    target.tvRepairHint = finder.castView(view, R.id.tv_repair_hint, "field 'tvRepairHint'");
    view = finder.findRequiredView(source, R.id.tv_repair_hint_2, "field 'tvRepairHint2'");
    target.tvRepairHint2 = finder.castView(view, R.id.tv_repair_hint_2, "field 'tvRepairHint2'");
    view = finder.findRequiredView(source, R.id.rl_repair, "field 'rlRepair'");
    target.rlRepair = finder.castView(view, R.id.rl_repair, "field 'rlRepair'");
    view = finder.findRequiredView(source, R.id.tv_maintenance_hint, "field 'tvMaintenanceHint'");
    target.tvMaintenanceHint = finder.castView(view, R.id.tv_maintenance_hint, "field 'tvMaintenanceHint'");
    view = finder.findRequiredView(source, R.id.tv_maintenance_hint_2, "field 'tvMaintenanceHint2'");
    target.tvMaintenanceHint2 = finder.castView(view, R.id.tv_maintenance_hint_2, "field 'tvMaintenanceHint2'");
    view = finder.findRequiredView(source, R.id.rl_maintenance, "field 'rlMaintenance'");
    target.rlMaintenance = finder.castView(view, R.id.rl_maintenance, "field 'rlMaintenance'");
    // The promotions row is the only section bound without hint or version text fields.
    view = finder.findRequiredView(source, R.id.rl_promotions, "field 'rlPromotions'");
    target.rlPromotions = finder.castView(view, R.id.rl_promotions, "field 'rlPromotions'");
  }

  @Override
  public void unbind(T target) {
    // Every field assigned in bind is nulled here, in the same order.
    target.toolbar = null;
    target.tvUpdateAppHint = null;
    target.tvUpdateAppVer = null;
    target.rlUpdateApp = null;
    target.tvUpdateFirmwareHint = null;
    target.tvUpdateFirmwareVer = null;
    target.rlUpdateFirmware = null;
    target.tvRepairHint = null;
    target.tvRepairHint2 = null;
    target.rlRepair = null;
    target.tvMaintenanceHint = null;
    target.tvMaintenanceHint2 = null;
    target.rlMaintenance = null;
    target.rlPromotions = null;
  }
}
