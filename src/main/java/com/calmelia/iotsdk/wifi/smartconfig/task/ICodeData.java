/*
 * Exposes encoded data both as bytes and as characters.
 */
package com.calmelia.iotsdk.wifi.smartconfig.task;

public interface ICodeData {
    public byte[] getBytes();

    public char[] getU8s();
}
