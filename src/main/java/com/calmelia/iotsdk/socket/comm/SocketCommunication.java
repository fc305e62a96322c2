/*
 * Queues outgoing and incoming packets and hands the sending and reporting work to a shared thread
 * pool. A single send offers packets to the send queue and submits the send task, which holds that
 * same queue. Repeated or spaced sends skip the queue and use a scheduled worker that calls the
 * subclass's sendPacketSync once per tick. Received packets are queued, and a pool task passes
 * each one to onReceive only if it can still remove that packet from the queue.
 */
package com.calmelia.iotsdk.socket.comm;

import com.calmelia.iotsdk.log.SkyLog;
import com.calmelia.iotsdk.manage.NetworkManager;
import com.calmelia.iotsdk.socket.IOHandler;
import com.calmelia.iotsdk.socket.ISocketCallback;
import com.calmelia.iotsdk.socket.packet.InPacket;
import com.calmelia.iotsdk.socket.packet.OutPacket;
import com.calmelia.iotsdk.thread.PacketReportTask;
import com.calmelia.iotsdk.thread.PacketSendTask;
import com.calmelia.iotsdk.thread.ThreadPoolManager;

import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class SocketCommunication {
    public static final String TAG = "DEBUG_SOCK_COMM";

    protected ISocketCallback mSocketCallback;
    protected Queue<InPacket> mReceiveQueue = new ConcurrentLinkedQueue<>();
    protected Queue<OutPacket> mSendQueue = new ConcurrentLinkedQueue<>();

    /**
     * Field initializers run in order, so mSendQueue already exists here and the task shares that
     * queue instance. The same task object is resubmitted on every send.
     */
    protected Callable<Object> mPacketSendTask = new PacketSendTask(this, mSendQueue);
    protected Callable<Object> mPacketReportTask = new PacketReportTask(this);

    public abstract void sendPacketSync(OutPacket packet);
    public abstract void onSendFinished(IOHandler handler, OutPacket sendPacket);
    public abstract void onReceive(IOHandler handler, InPacket receivePacket);

    public abstract void onReceiveError(IOHandler handler,int err, String errMsg);
    public abstract void onCloseError(IOHandler handler,int err, String errMsg);
    public abstract void onCloseFinished(IOHandler handler);

    public void onSendError(IOHandler handler,OutPacket sendPacket, int err, String errMsg){
        NetworkManager.getInstance().onSendError(handler,sendPacket,err,errMsg);
    }

    public void sendPacketAsync(OutPacket packet){
        // Both queues are set at declaration, so this branch is reached only if a subclass assigns
        // null.
        if(mSendQueue == null){
            SkyLog.d(TAG,"socketComm: sendpacket error,must call init() before!");
        }
        else {
            mSendQueue.offer(packet);
            ThreadPoolManager.getInstance().submit(mPacketSendTask);
        }
    }

    public void sendPacketAsync(OutPacket[] packets){
        sendPacketAsync(packets, mPacketSendTask);
    }

    /**
     * For example, sendTimes 3 and interval 100 send the same packet at about 100, 200 and 300 ms.
     * A negative sendTimes throws NegativeArraySizeException when the array is created.
     */
    public void sendPacketAsync(OutPacket packet, int sendTimes, int interval) {
        OutPacket[] packets = new OutPacket[sendTimes];
        Arrays.fill(packets, packet);
        sendPacketAsync(packets, interval);
    }

    public void sendPacketAsync(OutPacket[] packets, int interval) {
        MySendWorker myWorker = new MySendWorker(packets);
        // The first run comes after one interval, then one runs every interval, with no send queue
        // involved.
        ScheduledFuture<?> myFuture = ThreadPoolManager.getInstance()
                .scheduleAtFixedRate(myWorker, interval,interval, TimeUnit.MILLISECONDS);
        myWorker.setMyFuture(myFuture);
    }

    public <V> void sendPacketAsync(OutPacket[] packets, Callable<V> trigger){
        if(mSendQueue == null){
            SkyLog.d(TAG,"socketComm: sendpacket error,must call init() before!");
        }
        else {
            for (OutPacket packet : packets) {
                mSendQueue.offer(packet);
            }
            // A caller-supplied task replaces the default send task; the packets are queued either
            // way.
            if(trigger != null){
                ThreadPoolManager.getInstance().submit(trigger);
            }
            else {
                ThreadPoolManager.getInstance().submit(mPacketSendTask);
            }
        }
    }

    class MySendWorker implements Runnable {
        OutPacket[] sendPackets;
        int runtimes;
        ScheduledFuture<?> myFuture;

        public MySendWorker(OutPacket[] packets) {
            this.sendPackets = packets;
        }

        public void setMyFuture(ScheduledFuture<?> future) {
            this.myFuture = future;
        }

        @Override
        public void run() {
            // The catch keeps one failed send from ending the schedule, since a periodic task that
            // throws gets no further runs.
            try{

                // runtimes counts the packets sent so far. An array of n packets takes n ticks to
                // send and one more tick to cancel, so three packets need four ticks.
                if(runtimes < sendPackets.length) {
                    sendPacketSync(sendPackets[runtimes++]);
                }
                else{
                    myFuture.cancel(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reportPacketSync(IOHandler handler,InPacket packet) {
        // A null handler or packet is dropped without any log.
        if(handler != null && packet != null) {
            this.onReceive(handler,packet);
        }
    }

    public  void reportPacketAsync(IOHandler handler,InPacket packet){
        if(packet != null && mReceiveQueue != null) {
            mReceiveQueue.offer(packet);

            // Each packet is reported with the handler of the connection that received it, unless
            // finallize has emptied the queue first.
            final IOHandler reportHandler = handler;
            final InPacket reportPacket = packet;
            ThreadPoolManager.getInstance().submit(new Callable<Object>() {
                @Override
                public Object call() {
                    // remove returns false if finallize or dequeueReceiveQueue already took this
                    // packet, so it is then not reported.
                    if (mReceiveQueue.remove(reportPacket)) {
                        reportPacketSync(reportHandler, reportPacket);
                    }
                    return null;
                }
            });
        }
    }

    public OutPacket dequeueSendQueue(){
        return mSendQueue.poll();
    }

    public InPacket dequeueReceiveQueue(){
        return mReceiveQueue.poll();
    }

    /**
     * Clears only the queues. A worker already scheduled by sendPacketAsync with an interval keeps
     * its own array and goes on sending.
     */
    public void finallize(){
        if(mReceiveQueue!=null)
            mReceiveQueue.clear();

        if(mSendQueue!=null)
            mSendQueue.clear();
    }
}
