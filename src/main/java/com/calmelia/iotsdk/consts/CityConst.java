package com.calmelia.iotsdk.consts;

import com.calmelia.iotsdk.R;

/**
 * The city tables of the city picker, one entry per group of R.array.area_list and in its order:
 * the group's city names, their weather area ids and their PM stations, index-aligned.
 */
public class CityConst {
    /**
     * All three arrays must match R.array.area_list in length and order; one index picks the group
     * in each.
     */
    public static final int[] city_id_list = {
            R.array.city_names_hot, R.array.city_names_beijing, R.array.city_names_shanghai,
            R.array.city_names_guangdong, R.array.city_names_zhejiang};
    public static final int[] areaid_list = {
            R.array.city_areas_hot, R.array.city_areas_beijing, R.array.city_areas_shanghai,
            R.array.city_areas_guangdong, R.array.city_areas_zhejiang};
    public static final int[] areapm_list = {
            R.array.city_pms_hot, R.array.city_pms_beijing, R.array.city_pms_shanghai,
            R.array.city_pms_guangdong, R.array.city_pms_zhejiang};
}
