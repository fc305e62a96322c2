/*
 * Immutable result of one location fix, filled in by the constructor and read through the getters.
 */
package com.calmelia.third.location.common.model;

/**
 * 一次定位的结果：坐标、精度(米)与地址
 */
public class LocationResultModel {
    private final double latitude;
    private final double longitude;
    /**
     * LocationHandler fills this from Location.getAccuracy.
     */
    private final float radius;
    /**
     * The address parts are null when no address was looked up or the lookup failed, and city may
     * hold the sub-admin area when there is no locality.
     */
    private final String province;
    private final String city;
    private final String district;
    private final String street;
    private final String address;

    public LocationResultModel(double latitude, double longitude, float radius, String province, String city,
                               String district, String street, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAddress() {
        return address;
    }
}
