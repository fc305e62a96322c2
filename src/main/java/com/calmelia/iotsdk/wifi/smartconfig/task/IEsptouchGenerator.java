/*
 * Supplies two two-dimensional byte tables for provisioning packets.
 */
package com.calmelia.iotsdk.wifi.smartconfig.task;

public interface IEsptouchGenerator {
    byte[][] getGCBytes2();

    byte[][] getDCBytes2();
}
