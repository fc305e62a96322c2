/*
 * Holds one device's record as public strings, with string code constants for its states and
 * roles. getId returns device_id, which is the value PoHelper.delFromArray compares when removing
 * a record from an array.
 */
package com.calmelia.iotsdk.entity.jo;

import com.calmelia.iotsdk.entity.po.IBasePo;

public class DevJo implements IBaseJo, IBasePo {
    /**
     * {"device_id": "1", "device_sn": "cdsa4fdgs321zx46464", "device_name":
     * "客厅的空调",
     */
    public static final String VALUE_DEV_STAT_NORMAL = "0";// 正常
    public static final String VALUE_DEV_STAT_UNCONFIRMED = "1";// 未确认
    public static final String VALUE_DEV_STAT_LOCKED = "2";// 锁定
    public static final String VALUE_DEV_STAT_UNBIND = "3";// 未绑定
    public static final String VALUE_DEV_STAT_REMASTER = "4";// 重新获主
    /**
     * User role codes reuse the same strings as the device status codes, so "0" is both
     * VALUE_DEV_STAT_NORMAL and VALUE_USER_MASTER.
     */
    public static final String VALUE_USER_MASTER = "0";// 主用户
    public static final String VALUE_USER_SLAVE = "1";// 从用户
    /**
     * Online is "1" and offline "0", while lock is "0" and unlock "1", so the same "1" means
     * online in one group and unlocked in another; compare with the named constant that belongs to
     * the field.
     */
    public static final String VALUE_ONLINE = "1";// 在线
    public static final String VALUE_OFFLINE = "0";// 离线
    public static final String VALUE_LOCK = "0";// 锁定
    public static final String VALUE_UNLOCK = "1";// 未锁定

    /**
     * Every field, including coordinates, versions and times, is kept as a string exactly as
     * supplied; nothing is parsed or checked here.
     */
    public String device_id;
    public String device_sn;
    public String device_state;
    public String product_id;
    public String device_mac;
    public String login_id;
    public String update_time;
    public String device_name;
    public String user_name;
    public String device_online;
    public String device_data;
    public String device_info;
    public String device_address;
    public String add_time;
    public String area_id;
    public String longitude;
    public String latitude;
    public String device_attr;
    public String device_dnsn;
    public String radius;
    public String province;
    public String city;
    public String district;
    public String pmv;
    public String pv;
    public String pm_id;
    public String device_link;
    public String device_lock;
    public String device_mcu_version;
    public String device_wifi_version;
    public String device_protocol_ver;
    public String user_state;

    /**
     * device_id is this record's identity, so two DevJo objects with equal device_id strings are
     * treated as the same record by ID-based matching.
     */
    @Override
    public String getId() {
        return device_id;
    }
}
