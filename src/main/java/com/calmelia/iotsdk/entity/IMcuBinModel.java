package com.calmelia.iotsdk.entity;

/**
 * A value of the binary MCU format made of several bytes, see
 * {@link com.calmelia.iotsdk.annotation.McuBinValueModel}.
 */
public interface IMcuBinModel {
    /**
     * @param source the prefix bytes followed by the value bytes
     * @param limit  the number of value bytes after the prefix
     */
    void decode(byte[] source, int limit);

    /**
     * Returns prefix and value bytes together, written right after the key byte.
     */
    byte[] encode();
}
