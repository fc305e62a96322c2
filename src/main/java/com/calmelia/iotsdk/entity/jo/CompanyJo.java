/*
 * Holds three server address strings; getId returns null, so no field acts as its ID.
 */
package com.calmelia.iotsdk.entity.jo;

import com.calmelia.iotsdk.entity.po.IBasePo;

public class CompanyJo implements IBaseJo, IBasePo {
	public String server_login;
	public String server_api;
	public String server_mq;

	@Override
	public String getId() {
		return null;
	}
}
