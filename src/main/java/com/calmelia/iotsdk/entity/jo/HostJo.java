/*
 * Holds the server_login, server_mq and server_api strings; getId returns null, naming no ID.
 */
package com.calmelia.iotsdk.entity.jo;

import com.calmelia.iotsdk.entity.po.IBasePo;

public class HostJo implements IBaseJo, IBasePo {
	public String server_login;
	public String server_mq;
	public String server_api;

	@Override
	public String getId() {
		return null;
	}
}
