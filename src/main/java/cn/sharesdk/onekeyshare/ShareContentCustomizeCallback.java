/*
 * Single-method callback that receives a platform together with the share parameters meant for it.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 自定义内容分享回调 */
public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
