/*
 * Holds an app's version details as public string fields, serializable through both IBaseJo and
 * IBasePo.
 */
package com.calmelia.iotsdk.entity.jo;

import com.calmelia.iotsdk.entity.po.IBasePo;

public class AppJo implements IBaseJo, IBasePo {
	public String app_id;
	public String version_id;
	public String version_code;
	public String version_name;
	public String version_code_full;
	public String version_force_update;
	public String version_apk_url;
	public String version_publish_time;
	public String version_intro;
	public String version_icon_url;

	/**
	 * No field serves as the ID here; getId always returns null.
	 */
	@Override
	public String getId() {
		return null;
	}
}
