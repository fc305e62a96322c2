/*
 * Holds app ID, login ID, passwords, time, type and token as strings; getId returns null.
 */
package com.calmelia.iotsdk.entity.jo;

import com.calmelia.iotsdk.entity.po.IBasePo;

public class LoginJo implements IBaseJo, IBasePo {
	public String app_id;
	public String login_id;
	public String login_pwd_old;// 旧密码,修改用
	public String login_pwd;
	public String login_time;
	public String login_type;
	public String token;

	@Override
	public String getId() {
		return null;
	}
}
