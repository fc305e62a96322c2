package devicecloud;

import com.calmelia.iot.model.McuDataFactory;
import com.calmelia.iot.model.McuDataKefeng;
import com.calmelia.iotsdk.api.SDKConst;
import com.calmelia.iotsdk.entity.protocol.LierdaPacketEntity;
import com.calmelia.iotsdk.wifi.smartconfig.EsptouchTask;
import com.example.smartlinklib.SmartLinkManipulator;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the water heater's Wi-Fi module, a device, so not rebuilt: it speaks the SDK's own
 * packet format (LierdaPacketEntity) on loopback. It answers the find broadcast on UDP 0.0.0.0:48899
 * with its MAC; on TCP 127.0.0.1:8899 it answers login, check (with its product type), heartbeat,
 * a command (applied to the heater, acked with the command's sn, then a status with a fresh sn),
 * a firmware config (200 received, then 201 finished) and, on the AP link, a network config. It
 * reports how many links it has (LINKNUM). The two provisioning stand-ins reach it on UDP 7001
 * (EsptouchTask) and 49999 (smartlink). Once given a network it tells the cloud API stand-in it is
 * online. While silent it answers nothing and drops its links.
 */
public class HeaterModuleStandIn {

    private final String mMac;
    private final CloudApiStandIn mCloud;
    private final List<Socket> mLinks = new CopyOnWriteArrayList<>();
    private final List<Closeable> mSockets = new CopyOnWriteArrayList<>();
    private volatile CloudApiStandIn.Device mHeater;
    private volatile boolean mSilent;
    private volatile String mSsid;

    /**
     * @param cloud the cloud the module reports to once provisioned, or null
     */
    public static HeaterModuleStandIn start(String mac, CloudApiStandIn cloud) throws IOException {
        HeaterModuleStandIn module = new HeaterModuleStandIn(mac, cloud);
        DatagramSocket find = new DatagramSocket(null);
        find.setReuseAddress(true);
        find.bind(new InetSocketAddress("0.0.0.0", SDKConst.PROTO_PARAM_PORT_FIND[0]));
        module.listenUdp(find, false);
        module.listenUdp(new DatagramSocket(EsptouchTask.modulePort, InetAddress.getByName("127.0.0.1")), true);
        module.listenUdp(new DatagramSocket(SmartLinkManipulator.modulePort, InetAddress.getByName("127.0.0.1")), true);
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", SDKConst.PROTO_PARAM_PORT_CTRL[0]));
        module.accept(server);
        return module;
    }

    private HeaterModuleStandIn(String mac, CloudApiStandIn cloud) {
        mMac = mac;
        mCloud = cloud;
        CloudApiStandIn.Device known = cloud != null ? cloud.device(mac) : null;
        mHeater = known != null ? known : new CloudApiStandIn.Device(null, mac);
    }

    public void stop() {
        for (Closeable socket : mSockets) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        dropLinks();
    }

    public CloudApiStandIn.Device heater() {
        return mHeater;
    }

    /** The network the module was given, or null. */
    public String ssid() {
        return mSsid;
    }

    public int linkCount() {
        return mLinks.size();
    }

    /**
     * A silent module answers nothing and has no links, as one that lost power.
     */
    public void setSilent(boolean silent) {
        mSilent = silent;
        if (silent) {
            dropLinks();
        }
    }

    private void dropLinks() {
        for (Socket link : mLinks) {
            try {
                link.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mLinks.clear();
    }

    /** Joins the network it was given and reports to the cloud. */
    private void provisioned(String ssid) {
        // This stub only records the SSID and, when a cloud is given, marks the heater online at
        // once. Unlike a real module, it never joins that network first.
        mSsid = ssid;
        if (mCloud != null) {
            mHeater = mCloud.deviceOnline(mMac, true);
        }
    }

    private void listenUdp(final DatagramSocket socket, final boolean provisioning) {
        mSockets.add(socket);
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        socket.receive(packet);
                        JSONObject json = LierdaPacketEntity.parse(Arrays.copyOf(packet.getData(), packet.getLength()));
                        if (mSilent || json == null) {
                            continue;
                        }
                        JSONObject reply = null;
                        if (provisioning) {
                            // ESP-Touch或smartlink：取得WiFi并应答自己的MAC和地址
                            provisioned(json.optString("ssid"));
                            reply = new JSONObject().put("mac", mMac).put("ip", "127.0.0.1");
                        } else if ("find".equals(json.optString(LierdaPacketEntity.KEY_CMD))) {
                            reply = new JSONObject().put(LierdaPacketEntity.KEY_CMD, "find_ack").put(LierdaPacketEntity.KEY_MAC, mMac);
                        }
                        if (reply != null) {
                            byte[] out = reply.toString().getBytes(LierdaPacketEntity.CHARSET);
                            socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                        }
                    } catch (IOException | JSONException e) {
                        if (!socket.isClosed()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, "module-udp").start();
    }

    private void accept(final ServerSocket server) {
        mSockets.add(server);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket link = server.accept();
                        if (mSilent) {
                            link.close();
                            continue;
                        }
                        mLinks.add(link);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(link);
                            }
                        }, "module-link").start();
                    } catch (IOException e) {
                        if (!server.isClosed()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, "module-tcp").start();
    }

    private void serve(Socket link) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(link.getInputStream(), LierdaPacketEntity.CHARSET));
            OutputStream out = link.getOutputStream();
            String line;
            while ((line = reader.readLine()) != null) {
                JSONObject json = LierdaPacketEntity.parse(line.getBytes(LierdaPacketEntity.CHARSET));
                if (json != null && !mSilent) {
                    answer(json, out);
                }
            }
        } catch (IOException | JSONException e) {
            // 连接已断开
        } finally {
            mLinks.remove(link);
            try {
                link.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void answer(JSONObject json, OutputStream out) throws JSONException, IOException {
        int sn = json.optInt(LierdaPacketEntity.KEY_SN, -1);
        switch (json.optString(LierdaPacketEntity.KEY_CMD)) {
            case "login":
                send(out, ack("login_ack", sn).put(LierdaPacketEntity.KEY_RET, 200));
                send(out, new JSONObject().put(LierdaPacketEntity.KEY_CMD, "linknum").put(LierdaPacketEntity.KEY_MAC, mMac)
                        .put(LierdaPacketEntity.KEY_NUM, mLinks.size()));
                break;
            case "check":
                send(out, ack("check_ack", sn).put(LierdaPacketEntity.KEY_RET, 200)
                        .put(LierdaPacketEntity.KEY_PRODUCT_TYPE, McuDataFactory.PRODUCT_KEFENG));
                send(out, CloudApiStandIn.statusPacket(mHeater));
                break;
            case "heartbeat":
                send(out, ack("heartbeat_ack", sn));
                break;
            case "download": {
                McuDataKefeng cmd = new McuDataKefeng();
                boolean ok = cmd.mcuDecoder(json.opt(LierdaPacketEntity.KEY_DATA));
                if (ok) {
                    CloudApiStandIn.applyCommand(mHeater, cmd);
                }
                send(out, ack("download_ack", sn).put(LierdaPacketEntity.KEY_RET, ok ? 200 : 400));
                if (ok) {
                    send(out, CloudApiStandIn.statusPacket(mHeater));
                }
                break;
            }
            case "config":
                if (json.has(LierdaPacketEntity.KEY_URL)) {
                    // 固件升级：先回复已收到，升级完成后再回复完成
                    send(out, ack("update_ack", sn).put(LierdaPacketEntity.KEY_RET, 200));
                    // The firmware URL is never fetched here. The version changes at once, and 201
                    // follows 200 immediately, where a real module would first download and
                    // install the firmware.
                    mHeater.info.put("device_wifi_version", CloudApiStandIn.FIRMWARE_VERSION);
                    send(out, ack("update_ack", sn).put(LierdaPacketEntity.KEY_RET, 201));
                } else {
                    send(out, ack("config_ack", sn).put(LierdaPacketEntity.KEY_RET, 200));
                    provisioned(json.optString(LierdaPacketEntity.KEY_SSID));
                }
                break;
            default:
                break;
        }
    }

    private JSONObject ack(String cmd, int sn) throws JSONException {
        return new JSONObject().put(LierdaPacketEntity.KEY_CMD, cmd).put(LierdaPacketEntity.KEY_SN, sn)
                .put(LierdaPacketEntity.KEY_MAC, mMac);
    }

    private static void send(OutputStream out, JSONObject packet) throws IOException {
        synchronized (out) {
            out.write((packet.toString() + "\n").getBytes(LierdaPacketEntity.CHARSET));
            out.flush();
        }
    }
}
