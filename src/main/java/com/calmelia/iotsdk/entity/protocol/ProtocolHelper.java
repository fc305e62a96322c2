package com.calmelia.iotsdk.entity.protocol;

import com.calmelia.iotsdk.api.SDKConst;

import java.net.InetSocketAddress;

/**
 * Maps a protocol index (0..n-1, -1 unknown) to its ports and transport.
 */
public class ProtocolHelper {

    public static InetSocketAddress getSocketAddr(String ip, int protocol) {
        // protocol must be a valid index; unlike isUseUdp there is no range check.
        return new InetSocketAddress(ip, SDKConst.PROTO_PARAM_PORT_CTRL[protocol]);
    }

    public static boolean isUseUdp(int protocol) {
        // An index out of range, -1 included, counts as TCP.
        return protocol >= 0 && protocol < SDKConst.PROTO_PARAM_USE_UDP.length && SDKConst.PROTO_PARAM_USE_UDP[protocol];
    }

    /**
     * @param port the source port of a received packet
     * @return the protocol whose find or control port it is, or -1
     */
    public static int getProtocolWithPort(int port) {
        // The first protocol whose find or control port matches wins.
        for (int i = 0; i < SDKConst.PROTO_PARAM_PORT_FIND.length; i++) {
            if (SDKConst.PROTO_PARAM_PORT_FIND[i] == port || SDKConst.PROTO_PARAM_PORT_CTRL[i] == port) {
                return i;
            }
        }
        return -1;
    }
}
