package com.calmelia.iotsdk.entity;

import java.io.Serializable;

/**
 * A configuration for the Wi-Fi module: the network it joins (AP config) or the firmware it
 * fetches (update).
 */
public class ModConfInfo implements Serializable {
    /**
     * A null field is left out of the packet, which writes each one with putOpt.
     */
    public String ssid;
    public String passwd;
    public String updateUrl;
}
