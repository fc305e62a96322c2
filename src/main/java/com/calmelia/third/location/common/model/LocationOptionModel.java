/*
 * Holds location request settings and lets them travel between components as a Parcelable. Each
 * field starts with a default, and setters change it with no validation. Parcelling writes the two
 * enums as ordinals, the interval as an int, and each flag as a byte. The Parcel constructor reads
 * them back in the same order. Because the read and write sequences must mirror each other
 * exactly, a field added to one and not the other shifts every later value.
 */
package com.calmelia.third.location.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationOptionModel implements Parcelable {
    /**
     * Defaults when nothing is set: high accuracy, GCJ02 coordinates, interval 0, address and
     * active Wi-Fi scan on, and every other flag off.
     */
    private LocationMode locationMode = LocationMode.High_Accuracy;
    private CoordType coordType = CoordType.GCJ02;
    /**
     * Stored and parcelled as given, with no range check, so zero or negative values pass through
     * unchanged.
     */
    private int scanInterval = 0;
    private boolean isNeedAddress = true;
    private boolean isNeedLocationDescribe = false;
    private boolean isNeedDeviceDirect = false;
    private boolean isOpenGps = false;
    private boolean isLocationNotify = false;
    private boolean isIgnoreKillProcess = false;
    private boolean isNeedLocationPoiList = false;
    private boolean enableSimulateGps = false;
    private boolean isIgnoreCacheException = false;
    private boolean isWifiActiveScan = true;
    private boolean isMockEnable = false;

    public LocationOptionModel() {
        super();
    }

    protected LocationOptionModel(Parcel in) {
        super();
        int tmpLocationMode = in.readInt();
        // A -1 restores a null enum. Any other value indexes values(), so a stored 1 becomes
        // Battery_Saving. This holds only while the constant order matches the order used by the
        // writer.
        this.locationMode = tmpLocationMode == -1 ? null : LocationMode.values()[tmpLocationMode];
        int tmpCoordType = in.readInt();
        this.coordType = tmpCoordType == -1 ? null : CoordType.values()[tmpCoordType];
        this.scanInterval = in.readInt();
        // Any nonzero byte reads as true, which mirrors the 1 or 0 that writeToParcel stores for
        // each flag.
        this.isNeedAddress = in.readByte() != 0;
        this.isNeedLocationDescribe = in.readByte() != 0;
        this.isNeedDeviceDirect = in.readByte() != 0;
        this.isOpenGps = in.readByte() != 0;
        this.isLocationNotify = in.readByte() != 0;
        this.isIgnoreKillProcess = in.readByte() != 0;
        this.isNeedLocationPoiList = in.readByte() != 0;
        this.enableSimulateGps = in.readByte() != 0;
        this.isIgnoreCacheException = in.readByte() != 0;
        this.isWifiActiveScan = in.readByte() != 0;
        this.isMockEnable = in.readByte() != 0;
    }

    public LocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public CoordType getCoordType() {
        return coordType;
    }

    public void setCoordType(CoordType coordType) {
        this.coordType = coordType;
    }

    public int getScanInterval() {
        return scanInterval;
    }

    public void setScanInterval(int scanInterval) {
        this.scanInterval = scanInterval;
    }

    public boolean isNeedAddress() {
        return isNeedAddress;
    }

    public void setNeedAddress(boolean needAddress) {
        isNeedAddress = needAddress;
    }

    public boolean isNeedLocationDescribe() {
        return isNeedLocationDescribe;
    }

    public void setNeedLocationDescribe(boolean needLocationDescribe) {
        isNeedLocationDescribe = needLocationDescribe;
    }

    public boolean isNeedDeviceDirect() {
        return isNeedDeviceDirect;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        isNeedDeviceDirect = needDeviceDirect;
    }

    public boolean isLocationNotify() {
        return isLocationNotify;
    }

    public void setLocationNotify(boolean locationNotify) {
        isLocationNotify = locationNotify;
    }

    public boolean isIgnoreKillProcess() {
        return isIgnoreKillProcess;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        isIgnoreKillProcess = ignoreKillProcess;
    }

    public boolean isNeedLocationPoiList() {
        return isNeedLocationPoiList;
    }

    public void setNeedLocationPoiList(boolean needLocationPoiList) {
        isNeedLocationPoiList = needLocationPoiList;
    }

    public boolean isIgnoreCacheException() {
        return isIgnoreCacheException;
    }

    public void setIgnoreCacheException(boolean ignoreCacheException) {
        isIgnoreCacheException = ignoreCacheException;
    }

    public boolean isWifiActiveScan() {
        return isWifiActiveScan;
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
        isWifiActiveScan = wifiActiveScan;
    }

    public boolean isMockEnable() {
        return isMockEnable;
    }

    public void setMockEnable(boolean mockEnable) {
        isMockEnable = mockEnable;
    }

    public boolean isOpenGps() {
        return isOpenGps;
    }

    public void setOpenGps(boolean openGps) {
        isOpenGps = openGps;
    }

    public boolean isEnableSimulateGps() {
        return enableSimulateGps;
    }

    public void setEnableSimulateGps(boolean enableSimulateGps) {
        this.enableSimulateGps = enableSimulateGps;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null enums are written as -1, and others as their ordinal, for example BD09 as 2. The
        // order of the writes below must match the reads in the Parcel constructor one to one.
        dest.writeInt(this.locationMode == null ? -1 : this.locationMode.ordinal());
        dest.writeInt(this.coordType == null ? -1 : this.coordType.ordinal());
        // Flags follow in declaration order, not getter order. isOpenGps comes fourth, after
        // isNeedDeviceDirect.
        dest.writeInt(this.scanInterval);
        dest.writeByte(this.isNeedAddress ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNeedLocationDescribe ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNeedDeviceDirect ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOpenGps ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isLocationNotify ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isIgnoreKillProcess ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNeedLocationPoiList ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableSimulateGps ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isIgnoreCacheException ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isWifiActiveScan ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMockEnable ? (byte) 1 : (byte) 0);
    }

    // 定位精度
    public enum LocationMode {
        /**
         * Parcels carry these constants by ordinal, so reordering them or inserting one in the
         * middle changes what stored values map back to.
         */
        High_Accuracy, // 高精度
        Battery_Saving, // 低功耗
        Device_Sensors // 设备
    }

    // 定位结果的坐标类型
    public enum CoordType {
        /**
         * As with LocationMode, the parcel carries the ordinal and not the string, so changing the
         * order alters decoding.
         */
        GCJ02 ("gcj02"),// 国测局加密经纬度
        BD09LL ("bd09ll"),// 百度加密经纬度
        BD09 ("bd09");// 百度加密墨卡托平面坐标

        /**
         * Lowercase name of each constant, readable and writable by any code because the field is
         * public and not final.
         */
        public String value;
        private CoordType(String value) {
            this.value = value;
        }
    }


    /**
     * Parcelable needs this static field to rebuild instances. createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array filled with nulls.
     */
    public static final Parcelable.Creator<LocationOptionModel> CREATOR = new Parcelable.Creator<LocationOptionModel>() {
        @Override
        public LocationOptionModel createFromParcel(Parcel source) {
            return new LocationOptionModel(source);
        }

        @Override
        public LocationOptionModel[] newArray(int size) {
            return new LocationOptionModel[size];
        }
    };
}
