/*
 * Stores weather and PM readings for one area, copied from a WeatherPmJo and identified by
 * area_id. The two-argument constructor sets area_id and then calls fromJo, which copies each
 * non-null field; the source field pm lands in pm25.
 */
package com.calmelia.iotsdk.entity.po;

import com.calmelia.iotsdk.entity.jo.WeatherPmJo;

public class WeatherPmPo implements IBasePo {
    public String area_id;// 地区
    // 温度
    public String temperature;
    // 湿度
    public String humidity;
    // PM
    public String pm25;
    // AQI
    public String aqi;
    // 天气状况
    public String weather_cond;
    // 风向
    public String wind_direct;
    // 风力
    public String wind_power;
    // 风速
    public String wind_speed;

    /**
     * Leaves every field null until fromJo or direct assignment fills it.
     */
    public WeatherPmPo() {
    }

    public WeatherPmPo(final WeatherPmJo wpJo, final String area_id) {
        this.area_id = area_id;
        fromJo(wpJo);
    }

    /**
     * Copies only non-null values, so nulls in the source keep the current values and a later
     * partial WeatherPmJo merges into existing data; a null wpJo changes nothing, and placeholders
     * such as "---" are copied as they are.
     */
    public void fromJo(final WeatherPmJo wpJo) {
        if (wpJo != null) {
            if (wpJo.temperature != null) {
                temperature = wpJo.temperature;
            }
            if (wpJo.humidity != null) {
                this.humidity = wpJo.humidity;
            }
            if (wpJo.pm != null) {
                this.pm25 = wpJo.pm;
            }
            if (wpJo.aqi != null) {
                this.aqi = wpJo.aqi;
            }
            if (wpJo.weather_cond != null) {
                weather_cond = wpJo.weather_cond;
            }
            if (wpJo.wind_direct != null) {
                this.wind_direct = wpJo.wind_direct;
            }
            if (wpJo.wind_power != null) {
                this.wind_power = wpJo.wind_power;
            }
            if (wpJo.wind_speed != null) {
                this.wind_speed = wpJo.wind_speed;
            }
        }
    }

    @Override
    public String getId() {
        return area_id;
    }
}
