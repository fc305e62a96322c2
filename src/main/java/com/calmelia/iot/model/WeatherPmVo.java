/*
 * Collects temperature, humidity, PM2.5 and wind readings from several SDK weather objects into
 * plain fields. Each fromJo/fromPo overload overwrites only the fields its source supplies with
 * non-empty values, so calling two overloads in sequence merges their data. Whenever pm25 is
 * parsed, pm25lv is derived from it through calcPm25Level. city is never filled by any of the
 * converters here.
 */
package com.calmelia.iot.model;

import android.text.TextUtils;

import com.calmelia.iotsdk.entity.jo.PmJo;
import com.calmelia.iotsdk.entity.jo.WeatherJo;
import com.calmelia.iotsdk.entity.jo.WeatherPmJo;
import com.calmelia.iotsdk.entity.po.WeatherPmPo;

import java.io.Serializable;

public class WeatherPmVo implements Serializable {
    /**
     * Highest level calcPm25Level can return.
     */
    public static final int MAX_PM_LEVEL = 5;

    public int pm25;
    /**
     * Stays -1 until a PM2.5 string parses successfully, marking that no level has been computed
     * yet.
     */
    public int pm25lv = -1;
    public int temperature;
    public int humidity;

    public String city;
    public String windDirect;
    public String windPower;

    public WeatherPmVo() {
    }

    public WeatherPmVo(PmJo jo) {
        fromJo(jo);
    }

    public WeatherPmVo(WeatherJo jo) {
        fromJo(jo);
    }

    public WeatherPmVo(WeatherJo jo1, PmJo jo2) {
        fromJo(jo1, jo2);
    }

    public WeatherPmVo(WeatherPmJo jo) {
        fromJo(jo);
    }

    public WeatherPmVo(WeatherPmPo po) {
        fromPo(po);
    }

    public void fromJo(WeatherJo jo) {
        fromJo(jo, null);
    }

    public void fromJo(PmJo jo) {
        fromJo(null, jo);
    }

    /**
     * Either argument may be null; the single-source overloads pass null for the other one. l1 and
     * l2 are parsed without a catch, so a non-numeric value throws NumberFormatException to the
     * caller, unlike the pm2_5 branch.
     */
    public void fromJo(WeatherJo jo, PmJo jo2){
        if (jo != null) {
            if (jo.l1 != null && !jo.l1.equals(""))
                temperature = Integer.parseInt(jo.l1);
            if (jo.l2 != null && !jo.l2.equals(""))
                humidity = Integer.parseInt(jo.l2);
        }

        if (jo2 != null) {
            // pm 2.5
            if (!TextUtils.isEmpty(jo2.pm2_5)) {
                try {
                    // pm25lv is assigned only after the parse succeeds, so a bad string keeps both
                    // previous values.
                    pm25 = Integer.parseInt(jo2.pm2_5);
                    pm25lv = calcPm25Level(pm25);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 国标计算PM2.5污染等级
     * @param pm25 PM2.5值
     * @return 空气质量等级（0-5）
     */
    public static int calcPm25Level(int pm25) {
        // Bands are inclusive at their upper bound: 35 gives 0, 36 gives 1, and 80 falls past 75
        // but within 115, giving 2. A negative input skips the bands and returns 0.
        int pm25lv = 0;
        if (pm25 >= 0) {
            if (pm25 <= 35) { // 优
                pm25lv = 0;
            } else if (pm25 <=75) { // 良
                pm25lv = 1;
            } else if (pm25 <= 115) { // 轻度污染
                pm25lv = 2;
            } else if (pm25 <= 150) { // 中度污染
                pm25lv = 3;
            } else if (pm25 <= 250) { // 重度污染
                pm25lv = 4;
            } else { // 严重污染
                pm25lv = 5;
            }
        }
        return pm25lv;
    }

    /**
     * Same rules as the two-source overload, but this single object also carries the wind fields.
     * Every numeric parse is guarded, so a bad field is skipped and the others still apply.
     */
    public void fromJo(WeatherPmJo jo) {
        if (jo != null) {
            // temperature
            if (!TextUtils.isEmpty(jo.temperature)) {
                try {
                    temperature = Integer.parseInt(jo.temperature);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // humidity
            if (!TextUtils.isEmpty(jo.humidity)) {
                try {
                    humidity = Integer.parseInt(jo.humidity);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // pm 2.5
            if (!TextUtils.isEmpty(jo.pm)) {
                try {
                    pm25 = Integer.parseInt(jo.pm);
                    pm25lv = calcPm25Level(pm25);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // wind direction
            if (!TextUtils.isEmpty(jo.wind_direct))
                windDirect = jo.wind_direct;

            // wind power
            if (!TextUtils.isEmpty(jo.wind_power))
                windPower = jo.wind_power;
        }
    }

    /**
     * Mirrors fromJo(WeatherPmJo) field for field, reading from the persisted WeatherPmPo instead.
     */
    public void fromPo(WeatherPmPo po) {
        if (po != null) {
            // temperature
            if (!TextUtils.isEmpty(po.temperature)) {
                try {
                    temperature = Integer.parseInt(po.temperature);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // humidity
            if (!TextUtils.isEmpty(po.humidity)) {
                try {
                    humidity = Integer.parseInt(po.humidity);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // pm 2.5
            if (!TextUtils.isEmpty(po.pm25)) {
                try {
                    pm25 = Integer.parseInt(po.pm25);
                    pm25lv = calcPm25Level(pm25);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // wind direction
            if (!TextUtils.isEmpty(po.wind_direct))
                windDirect = po.wind_direct;

            // wind power
            if (!TextUtils.isEmpty(po.wind_power))
                windPower = po.wind_power;
        }
    }

    @Override
    public String toString() {
        return "WeatherPmVo{" +
                "pm25=" + pm25 +
                ", pm25lv=" + pm25lv +
                ", temperature=" + temperature +
                ", humidity=" + humidity +
                ", windDirect='" + windDirect + '\'' +
                ", windPower='" + windPower + '\'' +
                ", city='" + city + '\'' +
                '}';
    }
}
