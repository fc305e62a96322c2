/*
 * Carries a device ID and a command string as public fields.
 */
package com.calmelia.iotsdk.entity.jo;

public class CmdJo implements IBaseJo {
	/**
	 * {"device_id": "1", "commandv": "switch_s/ac843825a0f0c0b02a"}
	 */
	public String device_id;
	public String commandv;
}
