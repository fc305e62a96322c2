package com.calmelia.iotsdk.entity.jo;

/**
 * Raw weather values from the service; missing readings come as "---" rather than null in the
 * sample.
 */
public class WeatherPmJo implements IBaseJo {
	/**
	 * {"temperature": "-6°~3°", "humidity": "---", "pm": "291",
	 * "aqi": "---", "weather_cond": "晴转多云",
	 * "wind_direct": "无持续风向转北风 ","wind_power": "微风转<3级 ", "wind_speed": "---" }
	 */
	public String temperature;
	public String humidity;
	public String pm;
	public String aqi;
	public String weather_cond;
	public String wind_direct;
	public String wind_power;
	public String wind_speed;
}
