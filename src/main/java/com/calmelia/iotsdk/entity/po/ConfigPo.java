/*
 * Holds the add-device notice flag and push registration values as strings; getId returns null.
 */
package com.calmelia.iotsdk.entity.po;

public class ConfigPo implements IBasePo {
	public String noticeAddDeviceFlag;
	public String baiduPushUserId;
	public String baiduPushChannelId;
	public String isBaiduPushStarted;

	@Override
	public String getId() {
		return null;
	}
}
