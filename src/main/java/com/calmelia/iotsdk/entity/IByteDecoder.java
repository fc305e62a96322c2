package com.calmelia.iotsdk.entity;

/**
 * Fills a packet body from bytes; false means the content is not this packet.
 */
public interface IByteDecoder {
    boolean byteDecoder(byte[] content);
}
