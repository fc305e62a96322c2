/*
 * Converts between the cloud device record DevJo and the model the screens use. fromJo copies the
 * identity fields, turns the string flags into booleans and device_state into BindStatus, and
 * builds a LocationPo only when a location field is present. It also decodes device_data through
 * the MCU factory configured in SkySDK. toJo goes the other way for the fields kept here and
 * encodes data through the McuData coder. fromDevInfo refreshes only id and mac, leaving the rest
 * to the caller.
 */
package com.calmelia.iot.model;

import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.entity.DevInfo;
import com.calmelia.iotsdk.entity.McuData;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.entity.po.LocationPo;

import java.io.Serializable;

/**
 * 界面使用的设备模型，由云端的DevJo或SDK的DevInfo得到
 */
public class DevVo<T extends McuData> implements Serializable {

    /** 绑定状态，对应DevJo.device_state的"0"~"4" */
    public enum BindStatus {
        NORMAL, UNCONFIRMED, LOCKED, UNBIND, REMASTER
    }

    public String id;
    public String mac;
    public String name;
    /** 机身编号 */
    public String dnsn;
    /** 设备属性(自定义时段列表的JSON) */
    public String devAttr;
    public boolean isOnline;
    /** 是否为主用户(非共享) */
    public boolean isMaster;
    public boolean isLock;
    public BindStatus bindStatus = BindStatus.NORMAL;
    /** 占用设备的用户 */
    public String masterMobile;
    public LocationPo locPo;
    public T data;
    public WeatherPmVo weatherVo;

    public DevVo() {
    }

    public DevVo(DevJo jo) {
        fromJo(jo);
    }

    /**
     * The cast to T is unchecked; the concrete type is whatever the factory returns for
     * product_id.
     */
    @SuppressWarnings("unchecked")
    public void fromJo(DevJo jo) {
        // A null record leaves every field as it was.
        if (jo == null) {
            return;
        }
        id = jo.device_id;
        mac = jo.device_mac;
        name = jo.device_name;
        dnsn = jo.device_dnsn;
        devAttr = jo.device_attr;
        // Each flag is true only when the string equals its constant exactly; null or any other
        // value gives false.
        isOnline = DevJo.VALUE_ONLINE.equals(jo.device_online);
        isMaster = DevJo.VALUE_USER_MASTER.equals(jo.user_state);
        isLock = DevJo.VALUE_LOCK.equals(jo.device_lock);
        masterMobile = jo.login_id;
        // Reset first, so a null or unlisted device_state yields NORMAL instead of keeping the
        // status from an earlier call.
        bindStatus = BindStatus.NORMAL;
        if (jo.device_state != null) {
            switch (jo.device_state) {
                case DevJo.VALUE_DEV_STAT_UNCONFIRMED:
                    bindStatus = BindStatus.UNCONFIRMED;
                    break;
                case DevJo.VALUE_DEV_STAT_LOCKED:
                    bindStatus = BindStatus.LOCKED;
                    break;
                case DevJo.VALUE_DEV_STAT_UNBIND:
                    bindStatus = BindStatus.UNBIND;
                    break;
                case DevJo.VALUE_DEV_STAT_REMASTER:
                    bindStatus = BindStatus.REMASTER;
                    break;
            }
        }
        // A LocationPo is created only if one of these six fields is set. area_id, pm_id or radius
        // alone do not trigger it. When none is set, locPo keeps its previous value rather than
        // being cleared.
        if (jo.province != null || jo.city != null || jo.district != null || jo.device_address != null
                || jo.longitude != null || jo.latitude != null) {
            locPo = new LocationPo();
            locPo.province = jo.province;
            locPo.city = jo.city;
            locPo.district = jo.district;
            locPo.address = jo.device_address;
            locPo.areaId = jo.area_id;
            locPo.pmId = jo.pm_id;
            locPo.longitude = jo.longitude;
            locPo.latitude = jo.latitude;
            locPo.radius = jo.radius;
        }
        // 设备数据由产品的数据模型解码
        McuData.IFactory factory = SkySDK.getConfig().getMcuFactory();
        // Decoding needs both raw data and a factory. If the factory returns null for the product,
        // or mcuDecoder returns false, data keeps its previous value.
        if (jo.device_data != null && factory != null) {
            try {
                // A null or non-numeric product_id makes Integer.parseInt throw
                // NumberFormatException. The catch below logs it and leaves data unchanged.
                McuData mcuData = factory.createMcuData(Integer.parseInt(jo.product_id));
                if (mcuData != null && mcuData.mcuDecoder(jo.device_data)) {
                    // 数据的时间为设备记录的更新时间(秒)
                    if (jo.update_time != null) {
                        // update_time is in seconds, and multiplying by 1000 gives milliseconds:
                        // 1500000000 becomes 1500000000000. A non-numeric value throws, so data is
                        // not assigned.
                        mcuData.setUpdateTime(Long.parseLong(jo.update_time) * 1000);
                    }
                    data = (T) mcuData;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the fields this Vo holds are written; the others stay null, so the record sent carries
     * just them.
     */
    public DevJo toJo() {
        DevJo jo = new DevJo();
        jo.device_id = id;
        jo.device_mac = mac;
        jo.device_name = name;
        jo.device_dnsn = dnsn;
        jo.device_attr = devAttr;
        // The lock state is always written as one of the two constants, even when the Vo was never
        // filled from a record.
        jo.device_lock = isLock ? DevJo.VALUE_LOCK : DevJo.VALUE_UNLOCK;
        if (locPo != null) {
            jo.province = locPo.province;
            jo.city = locPo.city;
            jo.district = locPo.district;
            jo.device_address = locPo.address;
            jo.area_id = locPo.areaId;
            jo.pm_id = locPo.pmId;
            jo.longitude = locPo.longitude;
            jo.latitude = locPo.latitude;
            jo.radius = locPo.radius;
        }
        if (data != null) {
            // The decoded model is encoded again, and its string form is sent as device_data.
            jo.device_data = data.mcuStatusCoder().toString();
        }
        return jo;
    }

    /**
     * Takes the identity the SDK reports; the online flag and data are merged by the caller.
     */
    public void fromDevInfo(DevInfo devInfo) {
        // Null values from the SDK don't overwrite the id and mac already known.
        if (devInfo.getId() != null) {
            id = devInfo.getId();
        }
        if (devInfo.getMac() != null) {
            mac = devInfo.getMac();
        }
    }

    /**
     * These location getters return null when no location has been set.
     */
    public String getProvince() {
        return locPo != null ? locPo.province : null;
    }

    public String getCity() {
        return locPo != null ? locPo.city : null;
    }

    public String getDistrict() {
        return locPo != null ? locPo.district : null;
    }
}
