/*
 * Stores a resolved location: address parts, area and PM IDs, and coordinates with radius, all as
 * strings.
 */
package com.calmelia.iotsdk.entity.po;

import java.io.Serializable;

public class LocationPo implements IBasePo, Serializable {
	public String province;
	public String city;
	public String district;
	public String street;
	public String address;
	public String areaId;// 地区ID
	public String pmId;// 地区PM
	public String longitude;
	public String latitude;
	public String radius;

	/**
	 * Returns null; no field is used as the ID.
	 */
	@Override
	public String getId() {
		return null;
	}
}
