/*
 * Lists a device's identity, old and new firmware versions, firmware URL and update intro.
 */
package com.calmelia.iotsdk.entity.jo;

public class FirmwareJo implements IBaseJo {
	public String device_id;
	public String device_mac;
	public String device_name;
	public String old_version;
	public String firmware_version;
	public String firmware_url;
	public String firmware_update_intro;
}
