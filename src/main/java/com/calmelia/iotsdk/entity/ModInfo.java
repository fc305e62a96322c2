/*
 * Holds one discovered module's address and the state of its TCP link, and works out from the
 * failure count and the link count when the next reconnect may start. Callers record times and
 * counters through the setters, then call caculateNextConnTime after a disconnect and read the
 * result with getNextConnTime.
 */
package com.calmelia.iotsdk.entity;

/**
 * A Wi-Fi module seen on the LAN by discovery, with the times and counters of its TCP link.
 */
public class ModInfo {
    /** 重连的基础间隔与最大间隔 */
    private static final long RECONN_BASE_INTERVAL = 1000;
    private static final long RECONN_MAX_INTERVAL = 60 * 1000;

    private String mac;
    private String ip;
    /**
     * Stays null until setLastAckTime is first called, so getLastAckTime can return null.
     */
    private Long lastAckTime;
    private long lastConnTime;
    private long lastDisconnTime;
    private long nextConnTime;
    private int connTimes;
    private int linkNum;
    private boolean isWaitLinkNum;
    private boolean isSendTimeout;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Long getLastAckTime() {
        return lastAckTime;
    }

    public void setLastAckTime(long lastAckTime) {
        this.lastAckTime = lastAckTime;
    }

    public long getLastConnTime() {
        return lastConnTime;
    }

    public void setLastConnTime(long lastConnTime) {
        this.lastConnTime = lastConnTime;
    }

    public void setLastDisconnTime(long lastDisconnTime) {
        this.lastDisconnTime = lastDisconnTime;
    }

    public long getNextConnTime() {
        return nextConnTime;
    }

    public void increaseConnTimes() {
        connTimes++;
    }

    public void setConnTimes(int connTimes) {
        this.connTimes = connTimes;
    }

    public void setLinkNum(int linkNum) {
        this.linkNum = linkNum;
    }

    public void setIsWaitLinkNum(boolean isWaitLinkNum) {
        this.isWaitLinkNum = isWaitLinkNum;
    }

    public boolean isSendTimeout() {
        return isSendTimeout;
    }

    public void setSendTimeout(boolean isSendTimeout) {
        this.isSendTimeout = isSendTimeout;
    }

    /**
     * 断开后的重连时间：每多失败一次间隔加倍，最长60秒；等待LINKNUM时按其他连接数再加倍
     */
    public void caculateNextConnTime() {
        // The shift is capped at 6, so the factor stops at 64. For example, connTimes 2 gives 1000
        // << 2 = 4000 ms, and connTimes 9 gives 64000 ms before the cap applies.
        long interval = RECONN_BASE_INTERVAL << Math.min(connTimes, 6);
        if (isWaitLinkNum) {
            // A linkNum of 0 counts as 1. With 4000 ms and linkNum 3, the interval becomes 4000 *
            // 6 = 24000 ms.
            interval *= Math.max(linkNum, 1) * 2;
        }
        // The time is counted from lastDisconnTime, which stays 0 until setLastDisconnTime is
        // called.
        nextConnTime = lastDisconnTime + Math.min(interval, RECONN_MAX_INTERVAL);
    }
}
