/*
 * Holds one outgoing command: the target device's MAC and id, the typed data or module
 * configuration to send, the sequence number its result is matched by, how it may be routed
 * (mode), which path it took (channel) and when it was sent. It is a plain bean whose fields are
 * set and read only through its accessors.
 */
package com.calmelia.iotsdk.entity;

/**
 * A command to a device, or a configuration for its module, waiting for its result under its sn.
 */
public class CmdInfo<T extends McuData> {
    private String devMac;
    private String devId;
    /**
     * T is the product's McuData subclass, so the payload keeps its typed fields.
     */
    private T data;
    private int sn;
    private String cmdValue;
    /** 0: 自动(先本地后远程), 17: 仅本地设备, 18: 经AP连接发送 */
    private int mode;
    private long sendTime;
    /**
     * Carries the module configuration when the command configures the module rather than the
     * device.
     */
    private ModConfInfo moduleConfig;
    /** 0: 本地发送, 1: 远程发送 */
    private int channel;

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public String getCmdValue() {
        return cmdValue;
    }

    public void setCmdValue(String cmdValue) {
        this.cmdValue = cmdValue;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public ModConfInfo getModuleConfig() {
        return moduleConfig;
    }

    public void setModuleConfig(ModConfInfo moduleConfig) {
        this.moduleConfig = moduleConfig;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
