/*
 * Maps a protocol number to the concrete entity classes that encode and decode it. Every method
 * switches on proto with only a default branch, so any value, including an unknown one, gives the
 * same concrete implementation, and none of them returns null as written. A further protocol would
 * be added as a case label above default in each method. PacketHelper calls these methods once per
 * packet, so each call hands out a new instance.
 */
package com.calmelia.iotsdk.entity.protocol;

import com.calmelia.iotsdk.entity.McuData;
import com.calmelia.iotsdk.entity.ModConfInfo;

/**
 * 协议处理实体工厂
 * 
 */
public class PacketEntityFactory {
    /**
     * Returns the resolver object that PacketHelper uses to read sn, type and device key from raw
     * packets.
     */
    public static PacketEntity makePacketEntity(int proto) {
        PacketEntity entity = null;
        switch (proto) {
            default:
                entity = new LierdaPacketEntity();
                break;
        }

        return entity;
    }

    public static PacketEntity.DevFind makeDevFind(int proto) {
        PacketEntity.DevFind find = null;
        switch (proto) {
            default:
                find = new LierdaPacketEntity.DevFind();
                break;
        }

        return find;
    }

    /**
     * sn goes into the constructor so that it ends up in the encoded heartbeat bytes.
     */
    public static PacketEntity.HeartBeat makeHeartBeat(int proto, int sn) {
        PacketEntity.HeartBeat heartBeat = null;
        switch (proto) {
            default:
                heartBeat = new LierdaPacketEntity.HeartBeat(sn);
                break;
        }

        return heartBeat;
    }

    public static PacketEntity.DevLogin makeDevLogin(int proto, int sn) {
        PacketEntity.DevLogin login = null;
        switch (proto) {
            default:
                login = new LierdaPacketEntity.DevLogin(sn);
                break;
        }

        return login;
    }

    public static PacketEntity.DevCheck makeDevCheck(int proto, int sn) {
        PacketEntity.DevCheck check = null;
        switch (proto) {
            default:
                check = new LierdaPacketEntity.DevCheck(sn);
                break;
        }

        return check;
    }

    public static PacketEntity.DevCmd makeDevCmd(int proto, int sn, McuData mcuData, String key) {
        PacketEntity.DevCmd cmd = null;
        switch (proto) {
            default:
                cmd = new LierdaPacketEntity.DevCmd(sn, mcuData);
                break;
        }

        return cmd;
    }

    public static PacketEntity.ModuleConfig makeModuleConfig(int proto, int sn, ModConfInfo modConfInfo) {
        PacketEntity.ModuleConfig config = null;
        switch (proto) {
            default:
                config = new LierdaPacketEntity.ModuleConfig(sn, modConfInfo);
                break;
        }

        return config;
    }

    /**
     * The ack and receive-side factories return empty objects; PacketHelper fills them afterwards
     * by calling byteDecoder on the packet content.
     */
    public static PacketEntity.ModuleConfig.Ack makeModuleConfigAck(int proto) {
        PacketEntity.ModuleConfig.Ack ack = null;
        switch (proto) {
            default:
                ack = new LierdaPacketEntity.ModuleConfig.Ack();
                break;
        }

        return ack;
    }

    public static PacketEntity.DevCheck.Ack makeDevCheckAck(int proto) {
        PacketEntity.DevCheck.Ack ack = null;
        switch (proto) {
            default:
                ack = new LierdaPacketEntity.DevCheck.Ack();
                break;
        }

        return ack;
    }

    public static PacketEntity.DevFind.Ack makeDevFindAck(int proto) {
        PacketEntity.DevFind.Ack ack = null;
        switch (proto) {
            default:
                ack = new LierdaPacketEntity.DevFind.Ack();
                break;
        }

        return ack;
    }

    /**
     * productType has to be supplied here because the status object is created before its bytes
     * are decoded.
     */
    public static PacketEntity.DevStatus makeDevStat(int proto, int productType) {
        PacketEntity.DevStatus stat = null;
        switch (proto) {
            default:
                stat = new LierdaPacketEntity.DevStatus(productType);
                break;
        }

        return stat;
    }

    public static PacketEntity.DevNetStat makeDevNetStat(int proto) {
        PacketEntity.DevNetStat stat = null;
        switch (proto) {
            default:
                stat = new LierdaPacketEntity.DevNetStat();
                break;
        }

        return stat;
    }

    /**
     * Returns a new, empty object for each call, ready for PacketHelper to decode into.
     */
    public static PacketEntity.ModuleLinkNum makeModuleLinkNum(int proto) {
        PacketEntity.ModuleLinkNum linkNum = null;
        switch (proto) {
            default:
                linkNum = new LierdaPacketEntity.ModuleLinkNum();
                break;
        }

        return linkNum;
    }
}
