/*
 * Keeps TCP links to the modules in a concurrent map keyed by string, each TCPConnector running on
 * its own thread. A send looks up the link for the packet's key, or opens one from the packet's
 * address, waits for it to connect and then writes the content. Connector callbacks come back here
 * and are routed by key: the AP key goes to ApModuleManager and every other key to NetworkManager.
 * Errors and closes remove a connector only while it is still the one registered. A scheduled task
 * sends heartbeats on persistent links, and finallize cancels that task and stops every link.
 */
package com.calmelia.iotsdk.socket.comm;

import com.calmelia.iotsdk.entity.protocol.PacketHelper;
import com.calmelia.iotsdk.log.SkyLog;
import com.calmelia.iotsdk.manage.ApModuleManager;
import com.calmelia.iotsdk.manage.NetworkManager;
import com.calmelia.iotsdk.socket.IOHandler;
import com.calmelia.iotsdk.socket.TCPConnector;
import com.calmelia.iotsdk.socket.packet.InPacket;
import com.calmelia.iotsdk.socket.packet.OutPacket;
import com.calmelia.iotsdk.thread.ThreadPoolManager;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The TCP links to the modules, one TCPConnector per key (the device MAC, or the AP key for the
 * AP link). Events of the AP link go to ApModuleManager, all others to NetworkManager.
 */
public class TCPCommunication extends SocketCommunication {

    /** AP配置连接的key */
    public static final String KEY_AP = "airpal.key.ap";
    /** 长连接心跳间隔(ms) */
    public static final long KEEP_ALIVE_INTERVAL = 20 * 1000;
    /** 发送超时 */
    public static final int ERR_SEND_TIMEOUT = 20484;
    /** 没有可用的连接 */
    public static final int ERR_NO_LINK = 20480;

    /**
     * Concurrent because sends, heartbeat ticks and connector callbacks read and remove entries
     * from different threads.
     */
    private final Map<String, TCPConnector> mConnectors = new ConcurrentHashMap<>();
    /**
     * Handle of the heartbeat schedule; it is read and written only under this object's lock.
     */
    private ScheduledFuture<?> mKeepAliveFuture;

    /**
     * Starts a link unless one for the key is open already.
     *
     * @return the link, or null without a key or address
     */
    public synchronized Object startTCPTask(String key, InetSocketAddress addr, boolean persist) {
        // Without a key the link could not be found again, and without an address it cannot
        // connect, so nothing starts.
        if (key == null || addr == null) {
            return null;
        }
        // The method lock makes the check and the put one step, so two callers for the same key
        // share one connector.
        TCPConnector connector = mConnectors.get(key);
        if (connector == null) {
            connector = new TCPConnector(this, key, addr, persist);
            mConnectors.put(key, connector);
            // Each connector runs on its own thread, named after its key, e.g. tcp-airpal.key.ap
            // for the AP link.
            new Thread(connector, "tcp-" + key).start();
        } else if (persist) {
            // An existing link can only be raised to persistent here; passing false keeps its
            // current setting.
            connector.setPersist(true);
        }
        return connector;
    }

    public boolean stopTCPTask(String key) {
        // Removing before stopping lets a new link start under the key at once, and it turns the
        // later close callback's conditional remove into a no-op. A null key returns false.
        TCPConnector connector = key != null ? mConnectors.remove(key) : null;
        if (connector != null) {
            connector.stopRunning();
        }
        return connector != null;
    }

    public boolean stopAllTCPTask() {
        boolean stopped = false;
        // The map's iterator tolerates the removals done by stopTCPTask; the result is true if at
        // least one link was stopped.
        for (String key : mConnectors.keySet()) {
            stopped |= stopTCPTask(key);
        }
        return stopped;
    }

    public boolean setTCPPersist(String key, boolean persist) {
        TCPConnector connector = mConnectors.get(key);
        // No link is opened here; the result is false when the key has none.
        if (connector != null) {
            connector.setPersist(persist);
        }
        return connector != null;
    }

    /**
     * Sends a heartbeat on every persistent link at a fixed interval.
     */
    public synchronized void startKeepAliveTask() {
        // A schedule that is still running is kept, so repeated calls never stack heartbeats.
        if (mKeepAliveFuture != null && !mKeepAliveFuture.isDone()) {
            return;
        }
        // The first heartbeat goes out after 20000 ms, then one every 20000 ms.
        mKeepAliveFuture = ThreadPoolManager.getInstance().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                for (TCPConnector connector : mConnectors.values()) {
                    // Heartbeats go only to links that are persistent and connected, and never to
                    // the AP link.
                    if (connector.isPersist() && connector.isConnected() && !KEY_AP.equals(connector.getKey())) {
                        // Each heartbeat is built for the link's own protocol with the SDK's sn;
                        // when none is built for that protocol, the link is skipped.
                        OutPacket heartbeat = PacketHelper.getHeartbeatPacket(NetworkManager.getInstance().getSn(), connector.getProtocol());
                        if (heartbeat != null) {
                            // Setting the key makes sendPacketSync deliver the heartbeat on this
                            // same connector.
                            heartbeat.setTargetKey(connector.getKey());
                            sendPacketAsync(heartbeat);
                        }
                    }
                }
            }
        }, KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL, TimeUnit.MILLISECONDS);
    }

    /**
     * Sends on the link of the packet's key, opening it to the packet's address first when there
     * is none.
     */
    @Override
    public void sendPacketSync(OutPacket packet) {
        String key = packet.getTargetKey();
        TCPConnector connector = key != null ? mConnectors.get(key) : null;
        // A missing link is opened from the packet's address, and bit TAG_TCP_PERSIST of the flag
        // makes it persistent, e.g. flag 0x03 gives 0x03 & 0x01 = 1, persistent.
        if (connector == null && packet.getTargetAddr() != null) {
            connector = (TCPConnector) startTCPTask(key, packet.getTargetAddr(),
                    (packet.getFlag() & OutPacket.TAG_TCP_PERSIST) != 0);
        }
        // With no link and no address, the send fails with ERR_NO_LINK.
        if (connector == null) {
            onSendError(null, packet, ERR_NO_LINK, "no link for " + key);
        } else if (connector.awaitConnected(TCPConnector.CONNECT_TIMEOUT) && connector.send(packet.getContent())) {
            onSendFinished(connector, packet);
        } else {
            onSendError(connector, packet, ERR_SEND_TIMEOUT, "send to " + key + " failed");
        }
    }

    @Override
    public void onSendError(IOHandler handler, OutPacket sendPacket, int err, String errMsg) {
        // Every send error is logged before it is routed; the AP manager is not given the error
        // code.
        SkyLog.e(TAG, errMsg);
        if (KEY_AP.equals(sendPacket.getTargetKey())) {
            ApModuleManager.getInstance().onSendApError(handler, sendPacket, null, errMsg);
        } else {
            super.onSendError(handler, sendPacket, err, errMsg);
        }
    }

    public void onConnected(TCPConnector connector) {
        if (isAp(connector)) {
            ApModuleManager.getInstance().onConnectApSuccess(connector);
        } else {
            NetworkManager.getInstance().onConnectTCPSuccess(connector, connector.getKey());
        }
    }

    public void onConnectError(TCPConnector connector, int err, String errMsg) {
        // The two-argument remove drops the entry only if it still maps to this connector, so a
        // newer link under the same key is kept.
        mConnectors.remove(connector.getKey(), connector);
        if (isAp(connector)) {
            ApModuleManager.getInstance().onConnectApError(connector, err, errMsg);
        } else {
            NetworkManager.getInstance().onConnectTCPError(connector, connector.getKey(), err, errMsg);
        }
    }

    @Override
    public void onSendFinished(IOHandler handler, OutPacket sendPacket) {
        // Sends that finish on the AP link are reported to no one.
        if (!isAp(handler)) {
            NetworkManager.getInstance().onSendTCPFinished(handler, sendPacket);
        }
    }

    @Override
    public void onReceive(IOHandler handler, InPacket receivePacket) {
        if (isAp(handler)) {
            ApModuleManager.getInstance().onReceiveAp(handler, receivePacket);
        } else {
            NetworkManager.getInstance().onReceiveTCP(handler, receivePacket);
        }
    }

    @Override
    public void onReceiveError(IOHandler handler, int err, String errMsg) {
        if (isAp(handler)) {
            ApModuleManager.getInstance().onReceiveApError(handler, err, errMsg);
        } else {
            // A non-AP handler must be a TCPConnector, because it is cast here to read the key.
            NetworkManager.getInstance().onReceiveTCPError(handler, ((TCPConnector) handler).getKey(), err, errMsg);
        }
    }

    @Override
    public void onCloseError(IOHandler handler, int err, String errMsg) {
        // Close errors are only logged; no manager is told.
        SkyLog.e(TAG, "close error: " + errMsg);
    }

    @Override
    public void onCloseFinished(IOHandler handler) {
        TCPConnector connector = (TCPConnector) handler;
        // This uses the same conditional remove as onConnectError, and only then are the managers
        // told that the link is closed.
        mConnectors.remove(connector.getKey(), connector);
        if (isAp(connector)) {
            ApModuleManager.getInstance().onCloseAp(connector);
        } else {
            NetworkManager.getInstance().onCloseTCP(connector, connector.getKey());
        }
    }

    private static boolean isAp(IOHandler handler) {
        // Any handler that is not a TCPConnector, null included, counts as non-AP.
        return handler instanceof TCPConnector && KEY_AP.equals(((TCPConnector) handler).getKey());
    }

    @Override
    public void finallize() {
        // Superclass cleanup runs first. The heartbeat is then cancelled with interruption, under
        // the same lock that startKeepAliveTask uses, and every link is stopped last.
        super.finallize();
        synchronized (this) {
            if (mKeepAliveFuture != null) {
                mKeepAliveFuture.cancel(true);
                mKeepAliveFuture = null;
            }
        }
        stopAllTCPTask();
    }
}
