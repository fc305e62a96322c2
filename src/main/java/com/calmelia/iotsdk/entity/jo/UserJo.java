/*
 * Holds a user's profile, contact details and notice settings as strings.
 */
package com.calmelia.iotsdk.entity.jo;

import com.calmelia.iotsdk.entity.po.IBasePo;

public class UserJo implements IBaseJo, IBasePo {
	public String app_id;
	public String user_id;
	public String reg_time;
	public String last_time;
	public String notice_pm;
	public String notice_filter;
	public String notice_pm_value;
	public String user_img;
	public String user_name;
	public String user_info;
	public String user_phone;
	public String user_email;
	public String user_address;
	public String user_prefer;

	/**
	 * getId returns null rather than user_id, so no field serves as this record's ID.
	 */
	@Override
	public String getId() {
		return null;
	}
}
