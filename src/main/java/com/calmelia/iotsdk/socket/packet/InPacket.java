/*
 * Carries an incoming packet's receive time, source key, source socket address, packet type and an
 * int sn on top of Packet, each as a plain mutable field with a getter and setter.
 */
package com.calmelia.iotsdk.socket.packet;

import com.calmelia.iotsdk.entity.protocol.PacketEntity;

import java.net.InetSocketAddress;

public class InPacket extends Packet
{
	private int sn;

	/**
	 * No unit is fixed here; the value is whatever the caller passes to setReceiveTime.
	 */
	private long receiveTime;

	private String sourceKey;

	/**
	 * Stays null, like sourceKey and type, until its setter is called.
	 */
	private InetSocketAddress sourceAddr;

	private PacketEntity.PacketType type;
	

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public String getSourceKey() {
		return sourceKey;
	}

	public void setSourceKey(String sourceKey) {
		this.sourceKey = sourceKey;
	}

	public InetSocketAddress getSourceAddr() {
		return sourceAddr;
	}

	public void setSourceAddr(InetSocketAddress sourceAddr) {
		this.sourceAddr = sourceAddr;
	}

	public PacketEntity.PacketType getType() {
		return type;
	}

	public void setType(PacketEntity.PacketType type) {
		this.type = type;
	}

}
