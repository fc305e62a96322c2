/*
 * Mutable holder for SDK settings: connection mode, push and crash-collection switches, AP network
 * details, the MCU data factory, product ids and host info. Most setters return this so calls can
 * be chained, while setMcuFactory, setHttpVersion and setHostInfo return void. Host info alone is
 * backed by persistent storage through SPHelper, using the Context held by BizManager's singleton.
 */
package com.calmelia.iotsdk.api;

import com.calmelia.iotsdk.entity.HostInfo;
import com.calmelia.iotsdk.entity.McuData;
import com.calmelia.iotsdk.manage.BizManager;
import com.calmelia.iotsdk.persist.SPHelper;

import java.util.HashSet;
import java.util.Set;

public class SDKConfig {
    /**
     * The mode field starts at 0, so a config whose mode was never set reports MODE_AUTO.
     */
    public static final int MODE_AUTO = 0;
    public static final int MODE_ONLY_LOCAL = 1;
    public static final int MODE_ONLY_REMOTE = 2;
    public static final int MODE_ONLY_AP = 3;

    private int httpVersion;
    private int mode;
    /**
     * MQTT push, Baidu push, save mode and crash collection start on; location and the test token
     * start off.
     */
    private boolean enableMqttPush = true;
    private boolean enableBaiduPush = true;
    private boolean isSaveMode = true;
    private boolean hasLocation = false;
    private boolean hasCrashCollect = true;
    private String apSSID;
    private String apPasswd;
    private String apIp;
    private int apPort;
    private McuData.IFactory mcuFactory;

    private boolean useTestToken = false;
    private Set<Integer> productIdSet;
    private HostInfo hostInfo;

    public McuData.IFactory getMcuFactory() {
        return mcuFactory;
    }

    public void setMcuFactory(McuData.IFactory mcuFactory) {
        this.mcuFactory = mcuFactory;
    }

    public int getHttpVersion() {
        return httpVersion;
    }

    public void setHttpVersion(int httpVersion) {
        this.httpVersion = httpVersion;
    }

    public boolean isEnableMqttPush() {
        return enableMqttPush;
    }

    public SDKConfig setEnableMqttPush(boolean enableMqttPush) {
        this.enableMqttPush = enableMqttPush;
        return this;
    }

    public boolean isEnableBaiduPush() {
        return enableBaiduPush;
    }

    public SDKConfig setEnableBaiduPush(boolean enableBaiduPush) {
        this.enableBaiduPush = enableBaiduPush;
        return this;
    }

    public boolean isSaveMode() {
        return isSaveMode;
    }

    public SDKConfig setSaveMode(boolean saveMode) {
        isSaveMode = saveMode;
        return this;
    }

    public boolean hasCrashCollect() {
        return hasCrashCollect;
    }

    public SDKConfig setHasCrashCollect(boolean hasCrashCollect) {
        this.hasCrashCollect = hasCrashCollect;
        return this;
    }

    public String getApSSID() {
        return apSSID;
    }

    public SDKConfig setApSSID(String apSSID) {
        this.apSSID = apSSID;
        return this;
    }

    public String getApPasswd() {
        return apPasswd;
    }

    public SDKConfig setApPasswd(String apPasswd) {
        this.apPasswd = apPasswd;
        return this;
    }

    public String getApIp() {
        return apIp;
    }

    public SDKConfig setApIp(String apIp) {
        this.apIp = apIp;
        return this;
    }

    public int getApPort() {
        return apPort;
    }

    public SDKConfig setApPort(int apPort) {
        this.apPort = apPort;
        return this;
    }

    public Set<Integer> getProductIdSet() {
        // Creates an empty HashSet on demand, so this never returns null, even after
        // setProductIdSet(null).
        if (productIdSet == null) {
            productIdSet = new HashSet<>();
        }
        return productIdSet;
    }

    public SDKConfig setProductIdSet(Set<Integer> productIdSet) {
        // Stores the caller's set itself rather than a copy, so addProductId later changes that
        // same set.
        this.productIdSet = productIdSet;
        return this;
    }

    public SDKConfig addProductId(int pid) {
        getProductIdSet().add(pid);
        return this;
    }

    public int getMode() {
        return mode;
    }

    /**
     * No range check is made: any int is stored, not only the four MODE_ constants.
     */
    public SDKConfig setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public boolean isUseTestToken() {
        return useTestToken;
    }

    public SDKConfig setUseTestToken(boolean b) {
        this.useTestToken = b;
        return this;
    }

    public HostInfo getHostInfo() {
        // Reads from storage only while nothing is cached; if storage also yields null, the next
        // call reads again.
        if (hostInfo == null) {
            // 从持久化中读取
            hostInfo = SPHelper.doRead(BizManager.getInstance().getContext(), HostInfo.class);
        }
        return hostInfo;
    }

    public void setHostInfo(HostInfo hostInfo) {
        // Persists before caching, so the next getHostInfo returns the new value without a storage
        // read.
        SPHelper.doSave(BizManager.getInstance().getContext(), hostInfo);
        this.hostInfo = hostInfo;
    }
}
