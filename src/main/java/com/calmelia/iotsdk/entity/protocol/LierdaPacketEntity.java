/*
 * Encodes and decodes the module's JSON packets, and sorts raw received packets by their cmd. The
 * static helpers parse, newPacket, toBytes and plainPacket are shared by the nested packet
 * classes. Encoders build a JSONObject that starts with cmd and an optional sn. Decoders parse the
 * bytes, check the required keys and fill the inherited fields, returning false on a mismatch. The
 * resolve methods let the generic packet layer read sn, type and device key from any packet
 * without knowing its class. Every nested class reports protocol index 0.
 */
package com.calmelia.iotsdk.entity.protocol;

import com.calmelia.iotsdk.api.SkySDK;
import com.calmelia.iotsdk.entity.McuData;
import com.calmelia.iotsdk.entity.ModConfInfo;
import com.calmelia.iotsdk.socket.packet.Packet;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * 模组协议的报文格式：每个报文是一个UTF-8的JSON对象，TCP上以换行结尾。
 * 公共字段为 cmd(报文类型)、sn(0~65535)、mac(设备key)；设备数据 data 为 McuData.mcuCoder() 的结果。
 * 同一格式用于局域网TCP/UDP、MQTT推送和AP配置连接。
 */
public class LierdaPacketEntity extends PacketEntity {

    /**
     * Used both for encoding and for decoding, and also by TCPConnector when it reads lines, so
     * non-ASCII text has the same bytes on both ends.
     */
    public static final Charset CHARSET = Charset.forName("UTF-8");

    public static final String KEY_CMD = "cmd";
    public static final String KEY_SN = "sn";
    public static final String KEY_MAC = "mac";
    public static final String KEY_RET = "ret";
    public static final String KEY_DATA = "data";
    public static final String KEY_TIME = "time";
    public static final String KEY_ONLINE = "online";
    public static final String KEY_NUM = "num";
    public static final String KEY_PRODUCT_TYPE = "product_type";
    public static final String KEY_SSID = "ssid";
    public static final String KEY_PASSWD = "passwd";
    public static final String KEY_URL = "url";

    /** 报文类型与cmd字段的对应，下标一致 */
    private static final PacketType[] TYPES = {
            PacketType.DEVFIND, PacketType.DEVFIND_ACK, PacketType.DEVLOGIN, PacketType.DEVLOGIN_ACK,
            PacketType.DEVCHECK, PacketType.DEVCHECK_ACK, PacketType.HEARTBEAT, PacketType.HEARTBEAT_ACK,
            PacketType.DEVCOMMAND, PacketType.DEVCOMMAND_ACK, PacketType.DEVSTATUS, PacketType.NETSTATUS,
            PacketType.LINKNUM, PacketType.MODCONFIG, PacketType.MODCONFIG_ACK, PacketType.MODUPDATE_ACK};
    /**
     * Must stay the same length and order as TYPES, because cmdOf and resolvePacketType pair the
     * two arrays by index. For example, index 8 maps DEVCOMMAND to download.
     */
    private static final String[] CMDS = {
            "find", "find_ack", "login", "login_ack",
            "check", "check_ack", "heartbeat", "heartbeat_ack",
            "download", "download_ack", "upload", "netstat",
            "linknum", "config", "config_ack", "update_ack"};

    /**
     * @return the cmd value of a packet type, or null for a type this format does not carry
     */
    public static String cmdOf(PacketType type) {
        // A linear search by identity, so a type listed twice would map to its first cmd.
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                return CMDS[i];
            }
        }
        // For a type absent from TYPES, newPacket then puts a null cmd, which org.json's put
        // treats as removing the key, so the packet has no cmd.
        return null;
    }

    /**
     * @return the packet as JSON, or null when the content is not a JSON object
     */
    public static JSONObject parse(byte[] content) {
        if (content == null) {
            return null;
        }
        try {
            // Trimming drops surrounding whitespace such as a trailing newline or carriage return,
            // so framing characters do not break parsing.
            return new JSONObject(new String(content, CHARSET).trim());
        } catch (JSONException e) {
            // A JSON array or malformed text also ends here, so callers only need a null check.
            return null;
        }
    }

    static JSONObject newPacket(PacketType type, int sn) throws JSONException {
        JSONObject json = new JSONObject().put(KEY_CMD, cmdOf(type));
        // A negative sn, as DevFind and DevNetStat pass, leaves the sn key out.
        return sn >= 0 ? json.put(KEY_SN, sn) : json;
    }

    static byte[] toBytes(JSONObject json) {
        return json.toString().getBytes(CHARSET);
    }

    /** A packet of only cmd and sn (none when sn < 0), as bytes. */
    static byte[] plainPacket(PacketType type, int sn) {
        try {
            return toBytes(newPacket(type, sn));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int resolvePacketSn(Packet packet) {
        // Each resolve method parses the content again. A packet without sn, or with content that
        // does not parse, yields -1.
        JSONObject json = parse(packet.getContent());
        return json != null ? json.optInt(KEY_SN, -1) : -1;
    }

    @Override
    public PacketType resolvePacketType(Packet packet) {
        JSONObject json = parse(packet.getContent());
        // A null cmd never equals any CMDS entry, so unparsable content falls through to null just
        // like an unknown cmd.
        String cmd = json != null ? json.optString(KEY_CMD) : null;
        for (int i = 0; i < CMDS.length; i++) {
            if (CMDS[i].equals(cmd)) {
                return TYPES[i];
            }
        }
        return null;
    }

    @Override
    public String resolveDeviceKey(Packet packet) {
        JSONObject json = parse(packet.getContent());
        // The has check tells an absent mac (null) from a present one; optString alone would give
        // an empty string.
        return json != null && json.has(KEY_MAC) ? json.optString(KEY_MAC) : null;
    }

    public static class DevFind extends PacketEntity.DevFind {

        @Override
        public int getProtocolType() {
            return 0;
        }

        @Override
        public byte[] byteEncoder() {
            // The discovery request carries only cmd, with no sn.
            return plainPacket(getPacketType(), -1);
        }

        public static class Ack extends PacketEntity.DevFind.Ack {

            @Override
            public int getProtocolType() {
                return 0;
            }

            @Override
            public boolean byteDecoder(byte[] content) {
                JSONObject json = parse(content);
                // The cmd must be the one for this ack's own packet type, and a mac must be
                // present; the mac becomes the device key.
                if (json == null || !cmdOf(getPacketType()).equals(json.optString(KEY_CMD)) || !json.has(KEY_MAC)) {
                    return false;
                }
                key = json.optString(KEY_MAC);
                return true;
            }
        }
    }

    public static class HeartBeat extends PacketEntity.HeartBeat {

        public HeartBeat(int sn) {
            super(sn);
        }

        @Override
        public int getProtocolType() {
            return 0;
        }

        @Override
        public byte[] byteEncoder() {
            return plainPacket(getPacketType(), sn);
        }
    }

    public static class DevLogin extends PacketEntity.DevLogin {

        public DevLogin(int sn) {
            super(sn);
        }

        @Override
        public int getProtocolType() {
            return 0;
        }

        @Override
        public byte[] byteEncoder() {
            return plainPacket(getPacketType(), sn);
        }
    }

    public static class DevCheck extends PacketEntity.DevCheck {

        public DevCheck(int sn) {
            super(sn);
        }

        @Override
        public int getProtocolType() {
            return 0;
        }

        @Override
        public byte[] byteEncoder() {
            return plainPacket(getPacketType(), sn);
        }

        /**
         * {"cmd":"check_ack","sn":n,"mac":"...","ret":r,"product_type":p}
         */
        public static class Ack extends PacketEntity.DevCheck.Ack {

            @Override
            public int getProtocolType() {
                return 0;
            }

            @Override
            public boolean byteDecoder(byte[] content) {
                JSONObject json = parse(content);
                if (json == null || !cmdOf(getPacketType()).equals(json.optString(KEY_CMD)) || !json.has(KEY_MAC)) {
                    return false;
                }
                key = json.optString(KEY_MAC);
                // An absent sn, ret or product_type reads as -1, so a caller can tell a missing
                // value from zero.
                sn = json.optInt(KEY_SN, -1);
                ret = json.optInt(KEY_RET, -1);
                productType = json.optInt(KEY_PRODUCT_TYPE, -1);
                return true;
            }
        }
    }

    /**
     * {"cmd":"download","sn":n,"data":[...]}, the same shape as the cloud command.
     */
    public static class DevCmd extends PacketEntity.DevCmd {

        public DevCmd(int sn, McuData devData) {
            super(sn, devData);
        }

        @Override
        public int getProtocolType() {
            return 0;
        }

        @Override
        public byte[] byteEncoder() {
            try {
                // data is whatever mcuCoder returns. A JSONException during encoding yields null
                // bytes rather than a throw.
                return toBytes(newPacket(getPacketType(), sn).put(KEY_DATA, devData.mcuCoder()));
            } catch (JSONException e) {
                return null;
            }
        }
    }

    /**
     * A network to join (ssid, passwd) or a firmware to fetch (url). The module answers the first
     * with config_ack and the second with update_ack, 200 when received and 201 when done.
     */
    public static class ModuleConfig extends PacketEntity.ModuleConfig {

        public ModuleConfig(int sn, ModConfInfo modConfInfo) {
            super(sn, modConfInfo);
        }

        @Override
        public int getProtocolType() {
            return 0;
        }

        @Override
        public byte[] byteEncoder() {
            try {
                // putOpt skips null values, so an AP config with no updateUrl carries only ssid
                // and passwd, and an update carries only url.
                return toBytes(newPacket(getPacketType(), sn)
                        .putOpt(KEY_SSID, modConfInfo.ssid)
                        .putOpt(KEY_PASSWD, modConfInfo.passwd)
                        .putOpt(KEY_URL, modConfInfo.updateUrl));
            } catch (JSONException e) {
                return null;
            }
        }

        public static class Ack extends PacketEntity.ModuleConfig.Ack {

            @Override
            public int getProtocolType() {
                return 0;
            }

            @Override
            public boolean byteDecoder(byte[] content) {
                JSONObject json = parse(content);
                String cmd = json != null ? json.optString(KEY_CMD) : null;
                // Both config_ack and update_ack decode into this one ack. A null cmd from
                // unparsable content fails both checks, so json is non-null below.
                if (!cmdOf(PacketType.MODCONFIG_ACK).equals(cmd) && !cmdOf(PacketType.MODUPDATE_ACK).equals(cmd)) {
                    return false;
                }
                // Unlike the other acks, mac is optional here, and key stays null when it is
                // absent.
                key = json.optString(KEY_MAC, null);
                sn = json.optInt(KEY_SN, -1);
                ret = json.optInt(KEY_RET, -1);
                return true;
            }
        }
    }

    /**
     * {"cmd":"upload","sn":n,"mac":"...","time":ms,"data":[...]}; a command ack may carry the
     * status as well. The data is read into the model of productType, so an unknown product is
     * refused.
     */
    public static class DevStatus extends PacketEntity.DevStatus {

        public DevStatus(int productType) {
            this.productType = productType;
        }

        @Override
        public int getProtocolType() {
            return 0;
        }

        @Override
        public boolean byteDecoder(byte[] content) {
            JSONObject json = parse(content);
            McuData.IFactory factory = SkySDK.getConfig().getMcuFactory();
            // productType must have been given to the constructor as 0 or above, and the SDK
            // config must supply an McuData factory; without these the status is refused.
            if (productType < 0 || json == null || !json.has(KEY_MAC) || !json.has(KEY_DATA) || factory == null) {
                return false;
            }
            // The factory picks the data model for the product. If it returns none, or mcuDecoder
            // rejects the data, the packet is refused and no field of this entity changes.
            McuData data = factory.createMcuData(productType);
            if (data == null || !data.mcuDecoder(json.opt(KEY_DATA))) {
                return false;
            }
            key = json.optString(KEY_MAC);
            sn = json.optInt(KEY_SN, -1);
            // A packet without time is stamped with the local receipt time, and the same value is
            // copied onto the decoded data.
            updateTime = json.optLong(KEY_TIME, System.currentTimeMillis());
            data.setUpdateTime(updateTime);
            mcuData = data;
            return true;
        }

        @Override
        public JSONObject jsonEncoder() throws JSONException {
            // org.json's put with a null value removes the key, so a null key or a null mcuData
            // leaves mac or data out of the packet.
            return newPacket(getPacketType(), sn).put(KEY_MAC, key).put(KEY_TIME, updateTime)
                    .put(KEY_DATA, mcuData != null ? mcuData.mcuCoder() : null);
        }
    }

    /**
     * {"cmd":"netstat","sn":n,"mac":"...","online":1|0}
     */
    public static class DevNetStat extends PacketEntity.DevNetStat {

        @Override
        public int getProtocolType() {
            return 0;
        }

        @Override
        public boolean byteDecoder(byte[] content) {
            JSONObject json = parse(content);
            if (json == null || !json.has(KEY_MAC)) {
                return false;
            }
            key = json.optString(KEY_MAC);
            // isOnline is a Boolean: null when online is absent, true only for 1, and false for
            // any other value. Non-numbers count as false too, because optInt reads them as 0.
            isOnline = json.has(KEY_ONLINE) ? json.optInt(KEY_ONLINE) == 1 : null;
            return true;
        }

        @Override
        public JSONObject jsonEncoder() throws JSONException {
            // The inverse of the decoder: a null isOnline omits online, otherwise it is written as
            // 1 or 0. No sn is written.
            return newPacket(getPacketType(), -1).put(KEY_MAC, key)
                    .putOpt(KEY_ONLINE, isOnline == null ? null : (isOnline ? 1 : 0));
        }
    }

    /**
     * {"cmd":"linknum","mac":"...","num":n}: how many TCP clients the module has.
     */
    public static class ModuleLinkNum extends PacketEntity.ModuleLinkNum {

        @Override
        public int getProtocolType() {
            return 0;
        }

        @Override
        public boolean byteDecoder(byte[] content) {
            JSONObject json = parse(content);
            // Parsing fails closed: content that is not a JSON object returns false before
            // jsonDecoder runs.
            return json != null && jsonDecoder(json);
        }

        @Override
        public boolean jsonDecoder(JSONObject json) {
            // Only num is required, so a packet without mac still decodes.
            if (!json.has(KEY_NUM)) {
                return false;
            }
            linkNum = json.optInt(KEY_NUM);
            return true;
        }
    }
}
