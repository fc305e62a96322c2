/*
 * Defines the protocol-neutral shape of every packet the SDK sends or receives: a PacketType tag,
 * a send role built on byte encoding, a receive role built on byte decoding, and one abstract
 * nested class per message that holds its fields. Concrete subclasses supply the byte encoding and
 * decoding and the three resolve methods, which read sn, type and device key from a raw Packet
 * before the specific message class is known. Each reply class is nested inside the class of the
 * message it answers, and for DevStatus the direction is reversed: the status is received and its
 * Ack is sent. The int fields sn, ret and productType start at -1 to mark "not set yet".
 */
package com.calmelia.iotsdk.entity.protocol;

import com.calmelia.iotsdk.entity.IByteDecoder;
import com.calmelia.iotsdk.entity.IByteEncoder;
import com.calmelia.iotsdk.entity.IJsonDecoder;
import com.calmelia.iotsdk.entity.IJsonEncoder;
import com.calmelia.iotsdk.entity.McuData;
import com.calmelia.iotsdk.entity.ModConfInfo;
import com.calmelia.iotsdk.socket.packet.Packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据包实体抽象描述
 * 
 */
public abstract class PacketEntity {

    /**
     * 发送数据包类型标识
     *
     */
    public enum PacketType {
        DEVFIND,    //设备搜索
        DEVLOGIN,   //设备登录激活
        DEVCHECK,   //设备开机状态详读
        DEVCOMMAND, //设备控制命令
        HEARTBEAT,  //设备心跳保活
        /**
         * No entity class in this file returns this tag; PacketHelper builds this packet directly
         * with a fixed body.
         */
        RAWKEEPALIVE, //原始保活包
        DEVSTATUS,  //设备状态更新
        NETSTATUS,  //设备网络状态更新
        LINKNUM,    //路由器连接信息
        MODCONFIG,  //设备网络配置
        MODUPDATE,   //设备版本更新

        DEVFIND_ACK,    //设备搜索Ack
        DEVLOGIN_ACK,   //设备登录激活Ack
        DEVCOMMAND_ACK, //设备控制命令Ack
        DEVCHECK_ACK,   //设备开机状态详读Ack
        HEARTBEAT_ACK,  //设备心跳保活Ack
        DEVSTATUS_ACK,  //设备状态更新Ack
        MODCONFIG_ACK,  //设备网络配置Ack
        MODUPDATE_ACK,   //设备版本更新Ack

        DEVERROR
    }


    /**
     * 数据包数据处理接口
     *
     */
    public interface PacketRecv extends IByteDecoder {
        /**
         * Receive-side messages are filled by byteDecoder, whose boolean result PacketHelper uses
         * to decide between returning the object and returning null.
         */
        public PacketType getPacketType();
        public int getProtocolType();
    }

    /**
     * 数据包接口
     *
     */
    public interface PacketSend extends IByteEncoder {

        /**
         * Send-side messages produce their wire bytes through byteEncoder; PacketHelper treats a
         * null result as an encoding failure and returns no packet.
         */
        public PacketType getPacketType();
        public int getProtocolType();
    }

    /**
     * 标记扩展某命令字段
     */
    public interface PacketProduct {
        /**
         * In this file only DevLogin.Ack implements this; DevCheck.Ack and DevStatus carry
         * productType as a plain field instead.
         */
        int getProductType();
    }

    /**
     * These work on a raw Packet whose message class is not yet known; PacketHelper calls them on
     * a new entity each time, so no state carries over from earlier calls.
     */
    public abstract int resolvePacketSn(Packet packet);
    public abstract PacketType resolvePacketType(Packet packet);
    public abstract String resolveDeviceKey(Packet packet);

    /**
     * Has no fields, so the encoded bytes depend only on the concrete subclass.
     */
    public static abstract class DevFind implements PacketSend {

        @Override
        public PacketType getPacketType() { return PacketType.DEVFIND;}

        public static abstract class Ack implements PacketRecv {
            public String key;

            @Override
            public PacketType getPacketType() { return PacketType.DEVFIND_ACK;}
        }
    }

    public static abstract class DevLogin implements PacketSend {

        /**
         * Stays -1 when the no-argument constructor is used; the factory always uses the int
         * constructor.
         */
        public int sn = -1;

        @Override
        public PacketType getPacketType() { return PacketType.DEVLOGIN;}

        public DevLogin() {}
        public DevLogin(int sn) {
            this.sn = sn;
        }


        public static abstract class Ack implements PacketRecv, PacketProduct {
            public String key;
            public int sn = -1;
            /**
             * -1 until decoding sets a result code, so an unset value can be told apart from a
             * decoded one.
             */
            public int ret = -1;

            @Override
            public PacketType getPacketType() { return PacketType.DEVLOGIN_ACK;}
        }
    }

    public static abstract class DevCheck implements PacketSend {

        public int sn = -1;

        @Override
        public PacketType getPacketType() { return PacketType.DEVCHECK;}

        public DevCheck() {}
        public DevCheck(int sn) {
            this.sn = sn;
        }


        public static abstract class Ack implements PacketRecv {
            public String key;
            public int sn = -1;
            public int ret = -1;
            public int productType = -1;

            @Override
            public PacketType getPacketType() { return PacketType.DEVCHECK_ACK;}
        }
    }

    public static abstract class HeartBeat implements PacketSend {

        public int sn = -1;

        public HeartBeat() {}
        public HeartBeat(int sn) {
            this.sn = sn;
        }

        @Override
        public PacketType getPacketType() { return PacketType.HEARTBEAT;}

        public static abstract class Ack implements PacketRecv {
            public String key;
            public int sn = -1;

            @Override
            public PacketType getPacketType() { return PacketType.HEARTBEAT_ACK;}
        }
    }

    /**
     * Received rather than sent, and tagged DEVSTATUS, not an ack; the reply goes out through the
     * nested Ack, which is a send-side class.
     */
    public static abstract class DevStatus implements PacketRecv, IJsonEncoder {
        public String key;
        public int sn = -1;
        /**
         * Stays null until decoding supplies the device data.
         */
        public McuData mcuData = null;
        /**
         * Set when the object is built, because the factory passes productType to the constructor
         * before any bytes are decoded.
         */
        public int productType = -1;
        /**
         * Has no initializer, so it is 0 until something assigns it.
         */
        public long updateTime;

        @Override
        public PacketType getPacketType() { return PacketType.DEVSTATUS;}

        public static abstract class Ack implements PacketSend {

            @Override
            public PacketType getPacketType() { return PacketType.DEVSTATUS_ACK;}
        }

        /**
         * Declared abstract again so that each concrete status class must supply its own JSON
         * form.
         */
        @Override
        public abstract JSONObject jsonEncoder() throws JSONException;
    }

    public static abstract class DevNetStat implements PacketRecv, IJsonEncoder {
        public String key;
        /**
         * A boxed Boolean, so it stays null until set instead of defaulting to false.
         */
        public Boolean isOnline;

        @Override
        public PacketType getPacketType() { return PacketType.NETSTATUS;}

        @Override
        public abstract JSONObject jsonEncoder() throws JSONException;
    }

    /**
     * Can be filled either from bytes or, through IJsonDecoder, from JSON; linkNum is 0 until one
     * of these sets it.
     */
    public static abstract class ModuleLinkNum implements PacketRecv, IJsonDecoder {

        public int linkNum;

        @Override
        public PacketType getPacketType() { return PacketType.LINKNUM;}
    }

    public static abstract class DevCmd implements PacketSend {

        public int sn = -1;
        /**
         * PacketHelper refuses a null payload before it builds a command, so encoding normally
         * runs with this set.
         */
        public McuData devData = null;

        @Override
        public PacketType getPacketType() { return PacketType.DEVCOMMAND;}

        public DevCmd() {}
        public DevCmd(int sn, McuData devData) {
            this.devData = devData;
            this.sn = sn;
        }

        public static abstract class Ack implements PacketRecv {
            public String key;
            public int sn = -1;
            public int ret = -1;

            @Override
            public PacketType getPacketType() { return PacketType.DEVCOMMAND_ACK;}
        }
    }

    public static abstract class ModuleConfig implements PacketSend {

        public int sn = -1;
        /**
         * As with DevCmd, PacketHelper returns null before building a config packet if this would
         * be null.
         */
        public ModConfInfo modConfInfo = null;

        @Override
        public PacketType getPacketType() { return PacketType.MODCONFIG;}

        public ModuleConfig() {}
        public ModuleConfig(int sn, ModConfInfo modConfInfo) {
            this.sn = sn;
            this.modConfInfo = modConfInfo;
        }

        public static abstract class Ack implements PacketRecv {
            public String key;
            public int sn = -1;
            public int ret = -1;

            @Override
            public PacketType getPacketType() { return PacketType.MODCONFIG_ACK;}
        }
    }
}
