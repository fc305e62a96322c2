package com.calmelia.iotsdk.entity;

/**
 * A model whose value length follows from its prefix bytes.
 */
public interface IMcuBinAutoLenModel {
    /**
     * Returns the value byte count after the prefix, used instead of the annotation's byteCount.
     */
    int calcRemainLength(byte[] prefix);
}
