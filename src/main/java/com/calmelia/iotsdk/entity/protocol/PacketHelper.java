/*
 * Builds outgoing packets and parses incoming ones for callers that know only a protocol number.
 * Each builder tags an OutPacket with type, sn and protocol, gets the matching send entity from
 * PacketEntityFactory, and stores that entity's encoded bytes as the content. A null encoding or a
 * null input gives null rather than a half-built packet. Each resolver gets a new entity from the
 * factory and either asks it for sn, type or device key, or lets its byteDecoder fill it from the
 * packet content, returning null when decoding reports failure.
 */
package com.calmelia.iotsdk.entity.protocol;

import com.calmelia.iotsdk.api.SDKConst;
import com.calmelia.iotsdk.entity.McuData;
import com.calmelia.iotsdk.entity.ModConfInfo;
import com.calmelia.iotsdk.manage.BizManager;
import com.calmelia.iotsdk.socket.packet.InPacket;
import com.calmelia.iotsdk.socket.packet.OutPacket;
import com.calmelia.iotsdk.socket.packet.Packet;
import com.calmelia.iotsdk.util.WiFiHelper;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * 协议辅助类
 * 
 */
public class PacketHelper {
    /**
     * All members are static, and the private constructor prevents instances.
     */
    private PacketHelper() { }

    @Deprecated
    public static Packet buffer2Packet(ByteBuffer b) {
        // Expects the position to be 0: the array is sized to limit, so if the buffer has already
        // been partly read, fewer bytes remain and get throws BufferUnderflowException.
        byte[] buf = new byte[b.limit()];
        b.get(buf);
        Packet pkt = new Packet();
        pkt.setContent(buf);

        return pkt;
    }

    public static OutPacket getBroadcastFindPacket(int protocol) {
        OutPacket out = new OutPacket();
        out.setType(PacketEntity.PacketType.DEVFIND);
        // The target is the broadcast address taken from the Wi-Fi helper, and the port comes from
        // an array indexed by protocol, so an out-of-range protocol throws
        // ArrayIndexOutOfBoundsException.
        out.setTargetAddr(new InetSocketAddress(WiFiHelper.getBroadcastIpAddress(
                BizManager.getInstance().getContext()),
                SDKConst.PROTO_PARAM_PORT_FIND[protocol]));
        out.setProtocol(protocol);

        PacketEntity.DevFind devFind = PacketEntityFactory.makeDevFind(protocol);
        out.setContent(devFind.byteEncoder());
        // byteEncoder returning null leaves the content null, and the whole packet is then
        // discarded.
        if (null == out.getContent()) {
            out = null;
        }

        return out;
    }

    /**
     * Uses no entity and no sn: the body is the single character "1" encoded with the platform
     * default charset, and no target address is set here.
     */
    public static OutPacket getRawKeepAlivePacket(int protocol) {
        OutPacket out = new OutPacket();
        out.setType(PacketEntity.PacketType.RAWKEEPALIVE);
        out.setProtocol(protocol);
        out.setContent("1".getBytes());

        return out;
    }

    public static OutPacket getHeartbeatPacket(int sn, int protocol) {
        OutPacket out = new OutPacket();
        out.setType(PacketEntity.PacketType.HEARTBEAT);
        // sn is stored both on the OutPacket and, through the factory, in the encoded bytes.
        out.setSn(sn);
        out.setProtocol(protocol);

        PacketEntity.HeartBeat heartBeat = PacketEntityFactory.makeHeartBeat(protocol, sn);
        out.setContent(heartBeat.byteEncoder());
        if (null == out.getContent()) {
            out = null;
        }

        return out;
    }

    public static OutPacket getDevLoginPacket(int sn, int protocol) {
        OutPacket out = new OutPacket();
        out.setType(PacketEntity.PacketType.DEVLOGIN);
        out.setSn(sn);
        out.setProtocol(protocol);

        PacketEntity.DevLogin login = PacketEntityFactory.makeDevLogin(protocol, sn);
        out.setContent(login.byteEncoder());
        if (null == out.getContent()) {
            out = null;
        }

        return out;
    }

    public static OutPacket getDevCheckPacket(int sn, int protocol) {
        OutPacket out = new OutPacket();
        out.setType(PacketEntity.PacketType.DEVCHECK);
        out.setSn(sn);
        out.setProtocol(protocol);

        PacketEntity.DevCheck check = PacketEntityFactory.makeDevCheck(protocol, sn);
        out.setContent(check.byteEncoder());
        if (null == out.getContent()) {
            out = null;
        }

        return out;
    }

    public static OutPacket getDevCmdPacket(int sn, McuData mcuData, String key, int protocol) {
        OutPacket out = null;
        // A null mcuData returns null straight away, without creating an OutPacket.
        if (null != mcuData) {
            out = new OutPacket();
            out.setType(PacketEntity.PacketType.DEVCOMMAND);
            out.setSn(sn);
            out.setProtocol(protocol);

            // The key is passed on to the factory together with sn and the payload.
            PacketEntity.DevCmd devCmd = PacketEntityFactory.makeDevCmd(protocol, sn, mcuData, key);
            out.setContent(devCmd.byteEncoder());

            if (null == out.getContent()) {
                out = null;
            }
        }

        return out;
    }

    public static OutPacket getModConfPacket(int sn, ModConfInfo modConfInfo, int protocol) {
        OutPacket out = null;
        // A null config returns null without building anything, in the same way as the command
        // builder.
        if (null != modConfInfo) {
            out = new OutPacket();
            out.setType(PacketEntity.PacketType.MODCONFIG);
            out.setSn(sn);
            out.setProtocol(protocol);

            PacketEntity.ModuleConfig modConf = PacketEntityFactory.makeModuleConfig(protocol, sn, modConfInfo);
            out.setContent(modConf.byteEncoder());
            if (null == out.getContent()) {
                out = null;
            }
        }

        return out;
    }

    public static int resolvePacketSn(Packet pkt, int protocol) {
        int sn = -1;

        // A new entity is built for each call; the null check below leaves sn at -1 if no entity
        // is returned.
        PacketEntity entity = PacketEntityFactory.makePacketEntity(protocol);

        if (null != entity) {
            sn = entity.resolvePacketSn(pkt);
        }

        return sn;
    }

    public static PacketEntity.PacketType resolvePacketType(Packet pkt, int protocol) {
        // Stays null if no entity is available, so callers must handle a null type.
        PacketEntity.PacketType type = null;

        PacketEntity entity = PacketEntityFactory.makePacketEntity(protocol);

        if (null != entity) {
            type = entity.resolvePacketType(pkt);
        }

        return type;
    }

    /**
     * Returns null when there is no entity, or whatever the entity's own resolver returns for this
     * packet.
     */
    public static String resolveDeviceKey(Packet pkt, int protocol) {
        String key = null;

        PacketEntity entity = PacketEntityFactory.makePacketEntity(protocol);

        if (null != entity) {
            key = entity.resolveDeviceKey(pkt);
        }

        return key;
    }

    /**
     * A false result from byteDecoder turns into null, so callers test for null instead of
     * catching a decoding error.
     */
    public static PacketEntity.DevCheck.Ack resolveDevCheckAck(Packet pkt, int protocol) {
        PacketEntity.DevCheck.Ack ack = PacketEntityFactory.makeDevCheckAck(protocol);
        if (!ack.byteDecoder(pkt.getContent())) {
            ack = null;
        }

        return ack;
    }

    public static PacketEntity.DevFind.Ack resolveDevFindAck(Packet pkt, int protocol) {
        PacketEntity.DevFind.Ack ack = PacketEntityFactory.makeDevFindAck(protocol);
        if (!ack.byteDecoder(pkt.getContent())) {
            ack = null;
        }

        return ack;
    }

    /**
     * productType reaches the entity before decoding, through the factory constructor.
     */
    public static PacketEntity.DevStatus resolveDevStatPacket(InPacket pkt, int protocol, int productType) {
        PacketEntity.DevStatus stat = PacketEntityFactory.makeDevStat(protocol, productType);
        if (!stat.byteDecoder(pkt.getContent())) {
            stat = null;
        }

        return stat;
    }

    /**
     * Same decode-or-null pattern: a new net-status entity is filled from the content, or null is
     * returned.
     */
    public static PacketEntity.DevNetStat resolveDevNetStatPacket(InPacket pkt, int protocol) {
        PacketEntity.DevNetStat stat = PacketEntityFactory.makeDevNetStat(protocol);
        if (!stat.byteDecoder(pkt.getContent())) {
            stat = null;
        }

        return stat;
    }

    public static PacketEntity.ModuleLinkNum resolveModuleLinkNumPacket(InPacket pkt, int protocol) {
        PacketEntity.ModuleLinkNum linkNum = PacketEntityFactory.makeModuleLinkNum(protocol);
        if (!linkNum.byteDecoder(pkt.getContent())) {
            linkNum = null;
        }

        return linkNum;
    }

    /**
     * Unlike the other resolvers, this one takes an InPacket rather than a Packet; it returns null
     * if the config ack content fails to decode.
     */
    public static PacketEntity.ModuleConfig.Ack resolveModConfigAckPacket(InPacket pkt, int protocol) {
        PacketEntity.ModuleConfig.Ack ack = PacketEntityFactory.makeModuleConfigAck(protocol);
        if (!ack.byteDecoder(pkt.getContent())) {
            ack = null;
        }

        return ack;
    }
}
