/*
 * Landscape variant of the platform grid page: it asks for landscape orientation ahead of the
 * parent's creation logic and supplies a landscape adapter for the item list.
 */
package cn.sharesdk.onekeyshare.themes.classic.land;

import cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 显示平台宫格列表的页面(横向) */
public class PlatformPageLand extends PlatformPage {
	public PlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}
	
	public void onCreate() {
		// Called before super.onCreate, so the orientation request comes ahead of the parent's
		// setup.
		requestLandscapeOrientation();		
		super.onCreate();
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> items) {
		return new PlatformPageAdapterLand(this, items);
	}
}
