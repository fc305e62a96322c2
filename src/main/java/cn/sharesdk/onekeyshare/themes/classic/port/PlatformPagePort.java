/*
 * Portrait variant of the platform grid page: it asks for portrait orientation ahead of the
 * parent's creation logic and supplies a portrait adapter for the item list.
 */
package cn.sharesdk.onekeyshare.themes.classic.port;

import cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 显示平台宫格列表的页面(竖向) */
public class PlatformPagePort extends PlatformPage {
	public PlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}
	
	public void onCreate() {
		// Called before super.onCreate, so the orientation request comes ahead of the parent's
		// setup.
		requestPortraitOrientation();
		super.onCreate();
	}
	
	protected PlatformPageAdapter newAdapter(ArrayList<Object> items) {
		return new PlatformPageAdapterPort(this, items);
	}	
}
