package com.calmelia.iotsdk.socket.packet;

/**
 * One packet of the LAN link, the MQTT push or the AP link: its raw content and the protocol index
 * it belongs to.
 */
public class Packet {

    /**
     * For TCP this is one line without its newline.
     */
    private byte[] content;

    /**
     * The protocol index from ProtocolHelper.getProtocolWithPort, or the index over
     * PROTO_PARAM_PORT_FIND.
     */
    private int protocol;

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }
}
