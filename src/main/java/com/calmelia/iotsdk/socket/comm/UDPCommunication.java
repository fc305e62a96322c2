/*
 * Runs the UDP side over one broadcast-enabled DatagramSocket, opened lazily by getSocket and
 * shared by sends, the find broadcast and the receiver thread. The receiver turns each datagram
 * into an InPacket and reports it asynchronously; it takes the protocol from the source port and
 * then resolves the sn and type. The broadcaster periodically sends a find packet for each
 * protocol index. A send uses the packet's address, or else the address registered for its key
 * through startNewUdpTask, and results and answers go to NetworkManager. Closing the socket is
 * what ends the receiver.
 */
package com.calmelia.iotsdk.socket.comm;

import com.calmelia.iotsdk.api.SDKConst;
import com.calmelia.iotsdk.entity.protocol.PacketHelper;
import com.calmelia.iotsdk.entity.protocol.ProtocolHelper;
import com.calmelia.iotsdk.log.SkyLog;
import com.calmelia.iotsdk.manage.NetworkManager;
import com.calmelia.iotsdk.socket.IOHandler;
import com.calmelia.iotsdk.socket.packet.InPacket;
import com.calmelia.iotsdk.socket.packet.OutPacket;
import com.calmelia.iotsdk.thread.ThreadPoolManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The UDP side of the LAN: one socket that broadcasts the find packet of every protocol, receives
 * the modules' answers, and carries the packets of devices controlled over UDP.
 */
public class UDPCommunication extends SocketCommunication {

    /**
     * Replaced by getSocket when it is null or closed, and guarded by this object's lock.
     */
    private DatagramSocket mSocket;
    private Thread mReceiver;
    /**
     * Future of the tracked broadcast only; the futures returned by startNewBroadcasterThread are
     * not stored here.
     */
    private ScheduledFuture<?> mBroadcaster;
    /** 通过UDP控制的设备地址 */
    private final Map<String, InetSocketAddress> mUdpTasks = new ConcurrentHashMap<>();

    /**
     * Handler passed to the callbacks for this socket; disposing it or stopping it closes the
     * socket.
     */
    private final IOHandler mHandler = new IOHandler() {
        @Override
        public void dispose() {
            stopReceiverThread();
        }

        @Override
        public void stopRunning() {
            stopReceiverThread();
        }
    };

    /**
     * A socket closed by stopReceiverThread is replaced here, so a later send opens a new one that
     * no receiver reads until startReceiverThread runs again.
     */
    private synchronized DatagramSocket getSocket() throws SocketException {
        if (mSocket == null || mSocket.isClosed()) {
            mSocket = new DatagramSocket();
            mSocket.setBroadcast(true);
        }
        return mSocket;
    }

    public synchronized boolean startReceiverThread() {
        // A live receiver is reused and reported as started; the result is false only when no
        // socket can be opened.
        if (mReceiver != null && mReceiver.isAlive()) {
            return true;
        }
        final DatagramSocket socket;
        try {
            socket = getSocket();
        } catch (SocketException e) {
            SkyLog.e(TAG, "udp socket: " + e);
            return false;
        }
        mReceiver = new Thread(new Runnable() {
            @Override
            public void run() {
                // One buffer is reused for every receive, and a datagram longer than 2048 bytes is
                // cut to the buffer size.
                byte[] buf = new byte[2048];
                while (!socket.isClosed()) {
                    // A fresh DatagramPacket each round restores the full length, since receive
                    // shrinks the length to the last datagram's size.
                    DatagramPacket datagram = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(datagram);
                    } catch (IOException e) {
                        // An exception after close is the normal way the loop ends, so it is not
                        // reported; other failures are reported with code 0. In both cases the
                        // thread exits.
                        if (!socket.isClosed()) {
                            onReceiveError(mHandler, 0, String.valueOf(e.getMessage()));
                        }
                        break;
                    }
                    int protocol = ProtocolHelper.getProtocolWithPort(datagram.getPort());
                    InPacket packet = new InPacket();
                    // Copying out the received length keeps the reported content from being
                    // overwritten by the next receive into the shared buffer.
                    packet.setContent(Arrays.copyOf(datagram.getData(), datagram.getLength()));
                    packet.setProtocol(protocol);
                    packet.setSourceAddr((InetSocketAddress) datagram.getSocketAddress());
                    packet.setReceiveTime(System.currentTimeMillis());
                    // The sn and type are resolved last because the resolvers read the content and
                    // protocol set above.
                    packet.setSn(PacketHelper.resolvePacketSn(packet, protocol));
                    packet.setType(PacketHelper.resolvePacketType(packet, protocol));
                    reportPacketAsync(mHandler, packet);
                }
            }
        }, "udp-receiver");
        mReceiver.start();
        return true;
    }

    public synchronized void stopReceiverThread() {
        if (mSocket != null) {
            // Closing the socket makes the blocked receive throw, which ends the receiver thread;
            // the reference is dropped without waiting for that.
            mSocket.close();
            mSocket = null;
        }
        mReceiver = null;
    }

    /**
     * Starts the periodic find broadcast unless it runs already.
     */
    public synchronized boolean startBroadcasterThread(int periodMs) {
        // A running schedule is kept, while a cancelled or finished one is replaced.
        if (mBroadcaster == null || mBroadcaster.isDone()) {
            mBroadcaster = startNewBroadcasterThread(periodMs);
        }
        return mBroadcaster != null;
    }

    /**
     * Starts a find broadcast of its own, stopped through the returned future.
     */
    public ScheduledFuture<?> startNewBroadcasterThread(int periodMs) {
        // An initial delay of 0 sends the first round at once; the caller owns the returned future
        // and must cancel it, since finallize stops only the tracked one.
        return ThreadPoolManager.getInstance().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Protocol indexes run from 0 to the length of the find-port table minus one, and
                // a protocol with no find packet is skipped.
                for (int protocol = 0; protocol < SDKConst.PROTO_PARAM_PORT_FIND.length; protocol++) {
                    OutPacket find = PacketHelper.getBroadcastFindPacket(protocol);
                    if (find != null) {
                        // These sends run synchronously on the scheduler's thread.
                        sendPacketSync(find);
                    }
                }
            }
        }, 0, periodMs, TimeUnit.MILLISECONDS);
    }

    public synchronized void stopBroadcasterThread() {
        if (mBroadcaster != null) {
            // cancel(false) lets a round that is already in progress finish.
            mBroadcaster.cancel(false);
            mBroadcaster = null;
        }
    }

    public boolean startNewUdpTask(String key, InetSocketAddress addr, boolean persist) {
        if (key == null || addr == null) {
            return false;
        }
        // A second call with the same key replaces the stored address.
        mUdpTasks.put(key, addr);
        return true;
    }

    public boolean stopUdpTask(String key) {
        // The result is true only when the key was registered, and false for a null key.
        return key != null && mUdpTasks.remove(key) != null;
    }

    @Override
    public void sendPacketSync(OutPacket packet) {
        InetSocketAddress addr = packet.getTargetAddr();
        // An explicit target address wins over the address registered for the key.
        if (addr == null && packet.getTargetKey() != null) {
            addr = mUdpTasks.get(packet.getTargetKey());
        }
        try {
            if (addr == null) {
                // A missing address is thrown so that it reaches the same error path as a failed
                // send.
                throw new IOException("no address for " + packet.getTargetKey());
            }
            byte[] content = packet.getContent();
            getSocket().send(new DatagramPacket(content, content.length, addr));
            onSendFinished(mHandler, packet);
        } catch (IOException e) {
            // Every failure, socket errors included, is reported as ERR_NO_LINK.
            onSendError(mHandler, packet, TCPCommunication.ERR_NO_LINK, String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onSendFinished(IOHandler handler, OutPacket sendPacket) {
        NetworkManager.getInstance().onSendUDPFinished(handler, sendPacket);
    }

    @Override
    public void onReceive(IOHandler handler, InPacket receivePacket) {
        NetworkManager.getInstance().onReceiveUDP(handler, receivePacket);
    }

    @Override
    public void onReceiveError(IOHandler handler, int err, String errMsg) {
        // Only the message reaches NetworkManager; the error code is not passed on.
        NetworkManager.getInstance().onReceiveUDPError(handler, null, null, errMsg);
    }

    @Override
    public void onCloseError(IOHandler handler, int err, String errMsg) {
    }

    @Override
    public void onCloseFinished(IOHandler handler) {
    }

    @Override
    public void finallize() {
        // The broadcast stops before the socket is closed, the registered addresses are cleared
        // next, and superclass cleanup runs last.
        stopBroadcasterThread();
        stopReceiverThread();
        mUdpTasks.clear();
        super.finallize();
    }
}
