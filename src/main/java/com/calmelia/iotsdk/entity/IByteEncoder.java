package com.calmelia.iotsdk.entity;

/**
 * Turns a packet body into bytes; null means the body could not be encoded.
 */
public interface IByteEncoder {
    byte[] byteEncoder();
}
