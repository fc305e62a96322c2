/*
 * Carries province, city and district names as plain strings.
 */
package com.calmelia.iotsdk.entity.jo;

public class LocationJo implements IBaseJo {
	/**
	 * {"province":"","district":"","city":""}
	 */
	public String province;
	public String city;
	public String district;
}
