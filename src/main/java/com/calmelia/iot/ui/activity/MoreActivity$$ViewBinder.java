/*
 * Wires MoreActivity's layout to its fields and click handlers. bind looks up each view by id in
 * the given source and stores it in the matching field on the target. For clickable views it also
 * attaches a listener that calls the matching activity method, and unbind clears the same fields
 * again. Every lookup is required, so bind must run once the layout is in place, and a single
 * missing id fails the whole bind. The description strings name the field and method, so a failed
 * lookup or cast reports which binding broke.
 */
package com.calmelia.iot.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmelia.iot.R;

public class MoreActivity$$ViewBinder<T extends MoreActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The Finder hides whether source is an Activity or a View, so the same steps serve either. The
   * local view is reused for each binding and is only valid until the next lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null, so every field is non-null after a
    // successful bind, and castView converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.iv_avatar_circle_bg, "field 'ivAvatarCircleBg' and method 'onUserClick'");
    target.ivAvatarCircleBg = finder.castView(view, R.id.iv_avatar_circle_bg, "field 'ivAvatarCircleBg'");
    // DebouncingOnClickListener ignores a second click that arrives before the first has been
    // processed, so a quick double tap triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onUserClick();
      }
    });
    // Three views share onUserClick: the avatar background, the name and the whole info row. A tap
    // on any of them leads to the same handler.
    view = finder.findRequiredView(source, R.id.tv_user_name, "field 'tvUserName' and method 'onUserClick'");
    target.tvUserName = finder.castView(view, R.id.tv_user_name, "field 'tvUserName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onUserClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_user_info, "field 'rlUserInfo' and method 'onUserClick'");
    target.rlUserInfo = finder.castView(view, R.id.rl_user_info, "field 'rlUserInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onUserClick();
      }
    });
    // Icon views such as ivShop only get a field; the click is bound on the surrounding row
    // instead.
    view = finder.findRequiredView(source, R.id.iv_shop, "field 'ivShop'");
    target.ivShop = finder.castView(view, R.id.iv_shop, "field 'ivShop'");
    view = finder.findRequiredView(source, R.id.rl_shop, "field 'rlShop' and method 'onShopClick'");
    target.rlShop = finder.castView(view, R.id.rl_shop, "field 'rlShop'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onShopClick();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_device, "field 'ivDevice'");
    target.ivDevice = finder.castView(view, R.id.iv_device, "field 'ivDevice'");
    view = finder.findRequiredView(source, R.id.rl_dev_man, "field 'rlDevMan' and method 'onDevManagerClick'");
    target.rlDevMan = finder.castView(view, R.id.rl_dev_man, "field 'rlDevMan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onDevManagerClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_dev_add, "field 'rlDevAdd' and method 'onDevAddClick'");
    target.rlDevAdd = finder.castView(view, R.id.rl_dev_add, "field 'rlDevAdd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onDevAddClick();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_settings, "field 'ivSettings'");
    target.ivSettings = finder.castView(view, R.id.iv_settings, "field 'ivSettings'");
    view = finder.findRequiredView(source, R.id.rl_settings, "field 'rlSettings' and method 'onSettingClick'");
    target.rlSettings = finder.castView(view, R.id.rl_settings, "field 'rlSettings'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onSettingClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_help, "field 'rlHelp' and method 'onHelpClick'");
    target.rlHelp = finder.castView(view, R.id.rl_help, "field 'rlHelp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onHelpClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_feedback, "field 'rlFeedback' and method 'onFeedBackClick'");
    target.rlFeedback = finder.castView(view, R.id.rl_feedback, "field 'rlFeedback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onFeedBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_about, "field 'rlAbout' and method 'onAboutClick'");
    target.rlAbout = finder.castView(view, R.id.rl_about, "field 'rlAbout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onAboutClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_root_more, "field 'llRootMore'");
    target.llRootMore = finder.castView(view, R.id.ll_root_more, "field 'llRootMore'");
    view = finder.findRequiredView(source, R.id.rl_dev_scan, "field 'rlDevScan' and method 'onDevScanClick'");
    target.rlDevScan = finder.castView(view, R.id.rl_dev_scan, "field 'rlDevScan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onDevScanClick();
      }
    });
    // The share button gets a listener but no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btn_toolbar_share, "method 'onShareClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onShareClick();
      }
    });
  }

  /**
   * Nulls the same 16 fields that bind set, so the activity stops holding views; the listeners
   * stay attached to the views themselves. Afterwards, activity code that touches a view must
   * tolerate null, as updateView does for tvUserName.
   */
  @Override public void unbind(T target) {
    target.ivAvatar = null;
    target.ivAvatarCircleBg = null;
    target.tvUserName = null;
    target.rlUserInfo = null;
    target.ivShop = null;
    target.rlShop = null;
    target.ivDevice = null;
    target.rlDevMan = null;
    target.rlDevAdd = null;
    target.ivSettings = null;
    target.rlSettings = null;
    target.rlHelp = null;
    target.rlFeedback = null;
    target.rlAbout = null;
    target.llRootMore = null;
    target.rlDevScan = null;
  }
}
