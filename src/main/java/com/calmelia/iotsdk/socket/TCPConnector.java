/*
 * Runs one TCP connection to a module on its own thread and hands each received line to its
 * TCPCommunication as an InPacket with protocol, source, sn and type filled in. run connects,
 * releases the connect latch and reports onConnected. It then reads until end of stream, a read
 * error or stopRunning, and ends with onCloseFinished once onConnected has been reported. Other
 * threads wait for the link with awaitConnected, write with send, and end it with stopRunning or
 * dispose; the volatile fields carry this state between threads.
 */
package com.calmelia.iotsdk.socket;

import com.calmelia.iotsdk.entity.protocol.LierdaPacketEntity;
import com.calmelia.iotsdk.entity.protocol.PacketHelper;
import com.calmelia.iotsdk.entity.protocol.ProtocolHelper;
import com.calmelia.iotsdk.socket.comm.TCPCommunication;
import com.calmelia.iotsdk.socket.packet.InPacket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One TCP link to a module, on its own thread: connects, then reads newline-framed packets and
 * reports them to its TCPCommunication until the link closes.
 */
public class TCPConnector implements IOHandler, Runnable {
    /**
     * Milliseconds allowed for socket.connect before it fails with an IOException, which is
     * reported as ERR_CONNECT.
     */
    public static final int CONNECT_TIMEOUT = 5000;

    /** 连接失败 */
    public static final int ERR_CONNECT = 0x5200;
    /** 接收出错 */
    public static final int ERR_RECEIVE = 20736;

    private final TCPCommunication mComm;
    private final String mKey;
    private final InetSocketAddress mAddr;
    private final int mProtocol;
    /**
     * Released once the connect attempt finishes or stopRunning is called, whichever comes first;
     * later countDowns do nothing.
     */
    private final CountDownLatch mConnectDone = new CountDownLatch(1);
    private volatile boolean isPersist;
    /**
     * Once true it is never reset, so a connector cannot be restarted.
     */
    private volatile boolean isStopped;
    private volatile Socket mSocket;
    private volatile OutputStream mOut;

    public TCPConnector(TCPCommunication comm, String key, InetSocketAddress addr, boolean persist) {
        this.mComm = comm;
        this.mKey = key;
        this.mAddr = addr;
        // Derived from the port, so an address whose port matches no protocol gives -1.
        this.mProtocol = ProtocolHelper.getProtocolWithPort(addr.getPort());
        this.isPersist = persist;
    }

    public int getProtocol() {
        return mProtocol;
    }

    public String getKey() {
        return mKey;
    }

    public boolean isPersist() {
        return isPersist;
    }

    public void setPersist(boolean persist) {
        isPersist = persist;
    }

    /**
     * @return true once connected, false when the connect failed, the link is closed or the wait
     * timed out
     */
    public boolean awaitConnected(long timeoutMs) {
        try {
            // A timeout returns normally, and the result then depends only on isConnected, so
            // false covers timeout, connect failure and stop alike.
            mConnectDone.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return isConnected();
    }

    public boolean isConnected() {
        // mSocket is assigned before mOut, so a non-null mOut means mSocket is set.
        return mOut != null && !isStopped && !mSocket.isClosed();
    }

    /**
     * Writes one packet and its newline.
     */
    public synchronized boolean send(byte[] content) {
        // The method is synchronized, so concurrent senders cannot interleave the bytes of two
        // packets and their newlines.
        if (!isConnected()) {
            return false;
        }
        try {
            mOut.write(content);
            // The newline is the frame delimiter that the reading side splits on with readLine.
            mOut.write('\n');
            mOut.flush();
            return true;
        } catch (IOException e) {
            // A write error returns false and leaves the socket open.
            return false;
        }
    }

    @Override
    public void run() {
        Socket socket = new Socket();
        try {
            socket.connect(mAddr, CONNECT_TIMEOUT);
            mSocket = socket;
            mOut = socket.getOutputStream();
        } catch (IOException e) {
            // The latch is released before the error callback, so a thread in awaitConnected wakes
            // and sees false.
            close(socket);
            mConnectDone.countDown();
            mComm.onConnectError(this, ERR_CONNECT, String.valueOf(e.getMessage()));
            return;
        }
        mConnectDone.countDown();
        // stopRunning may have run during connect while mSocket was still null. This socket is
        // closed here, and neither onConnected nor onCloseFinished is reported.
        if (isStopped) {
            close(socket);
            return;
        }
        mComm.onConnected(this);

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), LierdaPacketEntity.CHARSET));
            String line;
            // readLine returns null at end of stream. isStopped is checked only between lines, so
            // ending a blocked read depends on the socket being closed.
            while (!isStopped && (line = reader.readLine()) != null) {
                // Blank lines, such as an empty line between packets, are skipped.
                if (line.trim().length() > 0) {
                    InPacket packet = new InPacket();
                    packet.setContent(line.getBytes(LierdaPacketEntity.CHARSET));
                    packet.setProtocol(mProtocol);
                    packet.setSourceAddr(mAddr);
                    packet.setSourceKey(mKey);
                    packet.setReceiveTime(System.currentTimeMillis());
                    // sn and type are resolved once here by the protocol's packet format, so
                    // receivers need not parse the content again.
                    packet.setSn(PacketHelper.resolvePacketSn(packet, mProtocol));
                    packet.setType(PacketHelper.resolvePacketType(packet, mProtocol));
                    mComm.reportPacketAsync(this, packet);
                }
            }
        } catch (IOException e) {
            // stopRunning closes the socket, which makes readLine throw. This check keeps that
            // expected failure from being reported, while a failure after dispose is still
            // reported.
            if (!isStopped) {
                mComm.onReceiveError(this, ERR_RECEIVE, String.valueOf(e.getMessage()));
            }
        }
        // Marks the link stopped so that isConnected and send turn false before onCloseFinished
        // runs.
        isStopped = true;
        close(socket);
        mComm.onCloseFinished(this);
    }

    @Override
    public void dispose() {
        // Unlike stopRunning, this leaves isStopped false, so the blocked read fails and is
        // reported through onReceiveError before the link closes.
        close(mSocket);
    }

    @Override
    public void stopRunning() {
        isStopped = true;
        close(mSocket);
        // Releases awaitConnected callers even when the connect has not started or is still in
        // progress.
        mConnectDone.countDown();
    }

    private void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // A close failure is passed on with code 0 and does not stop the caller.
                mComm.onCloseError(this, 0, String.valueOf(e.getMessage()));
            }
        }
    }
}
