package com.calmelia.iotsdk.entity.jo;

import com.calmelia.iotsdk.entity.po.IBasePo;

/**
 * Weather keyed by areaId; l1 to l7 each hold a nested JSON string that needs a second parse, as
 * the sample shows.
 */
public class WeatherJo implements IBaseJo, IBasePo {
	/**
	 * {"areaId":"101010100","l1":"{\"s24h\":\"多云，1度\",\"sd\":\"东北风 " +
	 * "<3级  转  西北风 <3级\"}","l2":"{\"index\":\"较舒适\"," +
	 * "\"index_d\":\"建议着"
	 * +"大衣、呢外套加毛衣、卫衣等服装。体质较弱的朋友请适当增加衣物，注意防寒保暖。\"}"
	 * ,"l3":"{" + "\"index\":\"中\"}","l4":"{\"s24h\":\"4级\"," +
	 * "\"s\":\"4级\"}", "l7":"{\"uv_index\":\"较弱\",\"dt\":\"2015-06-23\"," +
	 * "\"tempF\":\"120\",\"weather1\":\"多云\",\"weather2\":\"多云 转  晴\", " +
	 * "\"temp1\":\"16~15\",\"temp2\":\"15~16\"," + "\"ptime\":\"11:00\"}"}
	 */
	public String areaId;
	public String l1;
	public String l2;
	public String l3;
	public String l4;
	public String l7;

	@Override
	public String getId() {
		return areaId;
	}
}
