package com.calmelia.iotsdk.entity;

import com.calmelia.iotsdk.entity.po.IBasePo;

/**
 * The cloud hosts the SDK talks to. Persisted by SPHelper, which reads and writes the public
 * String fields by reflection.
 */
public class HostInfo implements IBasePo {
    /**
     * Keep these public and of type String, since SPHelper reads and writes them by reflection.
     */
    public String hostAPI;
    public String hostLogin;
    public String hostMqtt;
    public String apiVersion;

    public String getHostAPI() {
        return hostAPI;
    }

    public void setHostAPI(String hostAPI) {
        this.hostAPI = hostAPI;
    }

    public String getHostLogin() {
        return hostLogin;
    }

    public void setHostLogin(String hostLogin) {
        this.hostLogin = hostLogin;
    }

    public String getHostMqtt() {
        return hostMqtt;
    }

    public void setHostMqtt(String hostMqtt) {
        this.hostMqtt = hostMqtt;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    @Override
    public String getId() {
        return null;
    }
}
