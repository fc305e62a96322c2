package com.example.smartlinklib;

/**
 * A Wi-Fi module that answered the provisioning; see SmartLinkManipulator.
 */
public class ModuleInfo {

    private final String mac;

    ModuleInfo(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
