package com.calmelia.iotsdk.wifi.smartconfig;

import java.net.InetAddress;

/**
 * A result of the EsptouchTask stand-in.
 */
public class EsptouchResult implements IEsptouchResult {

    private final boolean isSuc;
    private final boolean isCancelled;
    private final String bssid;
    private final InetAddress inetAddress;

    EsptouchResult(boolean isSuc, boolean isCancelled, String bssid, InetAddress inetAddress) {
        this.isSuc = isSuc;
        this.isCancelled = isCancelled;
        this.bssid = bssid;
        this.inetAddress = inetAddress;
    }

    @Override
    public boolean isSuc() {
        return isSuc;
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    @Override
    public String getBssid() {
        return bssid;
    }

    @Override
    public InetAddress getInetAddress() {
        return inetAddress;
    }
}
