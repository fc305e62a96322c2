package com.calmelia.iotsdk.socket.packet;

import com.calmelia.iotsdk.entity.protocol.PacketEntity;

import java.net.InetSocketAddress;

/**
 * A packet to send: its type and sn for matching the reply, the target address and the key of the
 * connection it goes out on.
 */
public class OutPacket extends Packet {

    /**
     * 长连接标记：发送后保持TCP连接，否则发送完毕即断开
     */
    public static final int TAG_TCP_PERSIST = 0x01;

    private PacketEntity.PacketType type;

    /**
     * -1 until set.
     */
    private int sn = -1;

    /**
     * For TCP this is used only to open a link when none exists for targetKey. For UDP it takes
     * precedence over the key.
     */
    private InetSocketAddress targetAddr;

    private String targetKey;

    /**
     * Bit flags. TAG_TCP_PERSIST is read when sendPacketSync has to open a new TCP link.
     */
    private int flag;

    public PacketEntity.PacketType getType() {
        return type;
    }

    public void setType(PacketEntity.PacketType type) {
        this.type = type;
    }

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public InetSocketAddress getTargetAddr() {
        return targetAddr;
    }

    public void setTargetAddr(InetSocketAddress targetAddr) {
        this.targetAddr = targetAddr;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
