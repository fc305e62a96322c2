/*
 * Tracks one device: its identity, LAN address, protocol and product, its last data model and raw
 * JSON, and its network state. The network state lives in a DevNetStatus object that the setters
 * for id, MAC and both states write into, so the object handed out by getDevNetStat carries the
 * identity and reachability set through them. fromJo fills the identity, product and cloud state
 * from a server record.
 */
package com.calmelia.iotsdk.entity;

import com.calmelia.iotsdk.entity.jo.DevJo;

/**
 * The SDK's record of one device, keyed by its MAC: where it is on the LAN, whether it is reachable
 * locally or through the cloud, and its last known data.
 */
public class DevInfo<T extends McuData> {

    /** 局域网状态，null表示从未发现 */
    public enum LocalNetStat {
        GONE, IDLE, CONNECTING, CONNECTED, BUSY
    }

    /** 云端状态，null表示未知 */
    public enum RemoteNetStat {
        ONLINE, OFFLINE
    }

    /**
     * The network state handed to SkySDK.Callback.onChangeNetStatus, with the identity of its
     * device.
     */
    public static class DevNetStatus {
        public String devId;
        public String devMac;
        public LocalNetStat localNetStat;
        public RemoteNetStat remoteNetStat;

        /** 本地存在：已发现且未消失 */
        public boolean isLocalExist() {
            // Both null (never found) and GONE count as not existing, while IDLE, CONNECTING,
            // CONNECTED and BUSY all count as existing.
            return localNetStat != null && localNetStat != LocalNetStat.GONE;
        }

        /** 本地在线：已建立连接 */
        public boolean isLocalOnline() {
            return localNetStat == LocalNetStat.CONNECTED;
        }

        /** 可控：本地在线或云端在线 */
        public boolean isAccess() {
            // E.g. local CONNECTING with remote ONLINE is accessible, and so is local CONNECTED
            // with remote null, while BUSY with OFFLINE is not.
            return isLocalOnline() || remoteNetStat == RemoteNetStat.ONLINE;
        }

        @Override
        public String toString() {
            return "{" + devMac + ", local=" + localNetStat + ", remote=" + remoteNetStat + "}";
        }
    }

    private String id;
    private String mac;
    private String ip;
    /**
     * The value is -1 until it is set, and fromJo also resets productId to -1 when the server's
     * value does not parse.
     */
    private int protocol = -1;
    private int productId = -1;
    private DevNetStatus devNetStat = new DevNetStatus();
    private T devData;
    private String json;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
        // Mirrored into devNetStat so the status object carries the same identity.
        devNetStat.devId = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
        devNetStat.devMac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public DevNetStatus getDevNetStat() {
        return devNetStat;
    }

    public void setDevNetStat(DevNetStatus devNetStat) {
        // The new object keeps its own devId and devMac; only later setId and setMac calls write
        // into it.
        this.devNetStat = devNetStat;
    }

    public void setLocalNetStat(LocalNetStat localNetStat) {
        devNetStat.localNetStat = localNetStat;
    }

    public void setRemoteNetStat(RemoteNetStat remoteNetStat) {
        devNetStat.remoteNetStat = remoteNetStat;
    }

    public T getDevData() {
        return devData;
    }

    public void setDevData(T devData) {
        this.devData = devData;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * Takes the identity and the cloud state from the server's record.
     */
    public void fromJo(DevJo jo) {
        setId(jo.device_id);
        setMac(jo.device_mac);
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so both cases end at -1.
            productId = Integer.parseInt(jo.product_id);
        } catch (NumberFormatException e) {
            productId = -1;
        }
        // Any other value, including null, leaves the remote state as it was.
        if (DevJo.VALUE_ONLINE.equals(jo.device_online)) {
            setRemoteNetStat(RemoteNetStat.ONLINE);
        } else if (DevJo.VALUE_OFFLINE.equals(jo.device_online)) {
            setRemoteNetStat(RemoteNetStat.OFFLINE);
        }
    }

    @Override
    public String toString() {
        return "DevInfo{id=" + id + ", mac=" + mac + ", ip=" + ip + ", protocol=" + protocol
                + ", productId=" + productId + ", netStat=" + devNetStat + ", json=" + json + "}";
    }
}
