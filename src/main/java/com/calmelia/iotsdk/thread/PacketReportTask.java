/*
 * Drains the communication's receive queue on a pool thread, handing each dequeued InPacket to
 * reportPacketSync together with the handler set on this task, one packet at a time.
 */
package com.calmelia.iotsdk.thread;

import com.calmelia.iotsdk.socket.IOHandler;
import com.calmelia.iotsdk.socket.comm.SocketCommunication;
import com.calmelia.iotsdk.socket.packet.InPacket;

import java.util.concurrent.Callable;

public class PacketReportTask implements Callable<Object> {

	private SocketCommunication mCommunication;

	private IOHandler handler;

	public PacketReportTask(SocketCommunication comm) {
		this.mCommunication = comm;
	}

	public IOHandler getHandler() {
		return handler;
	}

	/**
	 * Set this before call runs; call passes getHandler() on unchanged, so a missing handler
	 * reaches reportPacketSync as null.
	 */
	public void setHandler(IOHandler handler) {
		this.handler = handler;
	}

	@Override
	public Object call() throws Exception {
		InPacket packet = mCommunication.dequeueReceiveQueue();
		// The loop ends at the first null dequeue, so packets queued after that wait for a later
		// task.
		while (packet != null) {
			mCommunication.reportPacketSync(getHandler(), packet);
			packet = mCommunication.dequeueReceiveQueue();
		}
		return null;
	}

}
