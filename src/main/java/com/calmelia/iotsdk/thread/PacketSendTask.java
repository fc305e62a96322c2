/*
 * Empties the given outgoing queue on a pool thread, sending each polled OutPacket synchronously
 * through the communication object in the queue's poll order.
 */
package com.calmelia.iotsdk.thread;

import com.calmelia.iotsdk.socket.comm.SocketCommunication;
import com.calmelia.iotsdk.socket.packet.OutPacket;

import java.util.Queue;
import java.util.concurrent.Callable;

public class PacketSendTask implements Callable<Object> {

	private SocketCommunication mCommunication;

	private Queue<OutPacket> mSendQueue;

	public PacketSendTask(SocketCommunication comm,
			Queue<OutPacket> sendQueue) {
		this.mCommunication = comm;
		this.mSendQueue = sendQueue;
	}

	@Override
	public Object call() throws Exception {
		OutPacket packet = mSendQueue.poll();
		// poll returns null once the queue is empty, which ends the loop; packets added afterwards
		// need another task.
		while (packet != null) {
			mCommunication.sendPacketSync(packet);
			packet = mSendQueue.poll();
		}
		return null;
	}

}
