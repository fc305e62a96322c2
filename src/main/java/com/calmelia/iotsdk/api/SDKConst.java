package com.calmelia.iotsdk.api;

/**
 * Parameters of the LAN protocols, indexed by protocol. Protocol 0 is the Wi-Fi module's own: find
 * on UDP 48899, control over TCP 8899.
 */
public class SDKConst {
    /** 各协议的设备搜索UDP端口，长度即协议数 */
    public static final int[] PROTO_PARAM_PORT_FIND = {48899};
    /** 各协议的设备控制端口 */
    public static final int[] PROTO_PARAM_PORT_CTRL = {8899};
    /** 各协议是否使用UDP控制设备 */
    public static final boolean[] PROTO_PARAM_USE_UDP = {false};
}
