/*
 * Holds one area's air-quality reading as strings exactly as received, including empty values and
 * "-" placeholders as in the sample.
 */
package com.calmelia.iotsdk.entity.jo;

import com.calmelia.iotsdk.entity.po.IBasePo;

public class PmJo implements IBaseJo, IBasePo {
	/**
	 * {"area":"pm_whxiqu","pm2_5":"68.0",
	 * "pm2_5_24h":"","aqi":"5","quality":
	 * "良","primary_pollutant":"-","time_point":""}
	 */
	public String area;
	public String pm2_5;
	public String pm2_5_24h;
	public String aqi;
	public String quality;
	public String primary_pollutant;
	public String time_point;

	/**
	 * The area string doubles as the record's ID.
	 */
	@Override
	public String getId() {
		return area;
	}
}
