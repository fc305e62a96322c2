/*
 * Links a device ID to a login ID, a user ID and a user name.
 */
package com.calmelia.iotsdk.entity.jo;

public class ShareJo implements IBaseJo {
	public String device_id;
	public String login_id;
	public String user_id;
	public String user_name;
}
