/*
 * Models a custom heating schedule: 24 hourly on/off flags plus one temperature for each
 * switched-on hour, stored in hour order. On the wire, the first 3 bytes are a bitmap with hour 0
 * in the top bit of byte 0. One temperature byte follows for each set bit. calcRemainLength lets a
 * reader learn from those 3 bytes how many more bytes follow, decode rebuilds both tables, and
 * encode writes the same layout.
 */
package com.calmelia.iot.model.mcu;

import com.calmelia.iotsdk.entity.IMcuBinAutoLenModel;
import com.calmelia.iotsdk.entity.IMcuBinModel;

import java.io.Serializable;
import java.util.Arrays;

public class CustomHeaterMode implements Serializable, IMcuBinModel, IMcuBinAutoLenModel {
	private boolean[] mHourTable;
	private byte[] mTempTable;

	public boolean[] getHourOpenTable() {
		return mHourTable;
	}

	public void setHourOpenTable(boolean[] hourOpenTable) {
		mHourTable = hourOpenTable;
	}

	public byte[] getTemperatureTable() {
		return mTempTable;
	}

	public void setTemperatureTable(byte[] temperatureTable) {
		mTempTable = temperatureTable;
	}

	/**
	 * 计算有效时间段的数量，同时也是用户需要设置的温度的数量
	 */
	public int calcTempTableLength() {
		// This count also fixes the number of temperature bytes that encode writes.
		int count = 0;
		if (mHourTable != null) {
			for (boolean b : mHourTable) {
				if (b) count++;
			}
		}
		return count;
	}

	/**
	 * 查询某个时间点的温度在温度列表中的索引值
	 */
	public int findTempIndexWithHour(int hour) {
		int index = -1;
		// Counts the switched-on hours before the requested one. For example, with hours 6, 7 and
		// 18 on, hour 18 maps to index 2. An off hour, or an hour beyond the table, yields -1.
		if (mHourTable != null && mHourTable.length > hour && mHourTable[hour]) {
			index = 0;
			for (int i = 0; i < hour; i++) {
				if (mHourTable[i])
					index++;
			}
		}
		return index;
	}

	/**
	 * 查询某个时间段的温度
	 */
	public int getTempWithHour(int hour) {
		// Returns -1 when the hour is off or when the temperature table is missing or too short
		// for the index.
		int index = findTempIndexWithHour(hour);
		int tempTableLen = 0;
		if (mTempTable != null) {
			tempTableLen = mTempTable.length;
			if (index >= 0 && index < tempTableLen) {
				return mTempTable[index];
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Two instances are equal when their encoded bytes match, so two instances whose encode
		// produces an empty array compare equal.
		if (obj instanceof CustomHeaterMode) {
			byte[] obj_buff = ((CustomHeaterMode) obj).encode();
			byte[] this_buff = this.encode();
			return Arrays.equals(this_buff, obj_buff);
		} else {
			return false;
		}
	}

	@Override
	public int calcRemainLength(byte[] prefix) {
		// number of set bits in the 3-byte hour table
		int count = 0;
		// b &= b - 1 clears the lowest set bit, so the inner loop runs once per bit; for example,
		// 0x03 adds 2. A prefix that is not exactly 3 bytes gives 0.
		if (prefix != null && prefix.length == 3) {
			for (byte b : prefix) {
				while (b != 0) {
					b &= b - 1;
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public void decode(byte[] source, int limit) {
		if (source == null || source.length < 3) return;

		mHourTable = new boolean[24];
		int count = 0;
		for (int i = 0; i < 24; i++) {
			// For i = 0 the mask is 0x80 in byte 0; for i = 9 it is 0x40 in byte 1.
			byte mask = (byte) (1 << (7 - i % 8));
			mHourTable[i] = (source[i / 8] & mask) == mask;
			if (mHourTable[i]) count++;
		}

		// The temperature table always gets one slot per on-hour, but it is filled only when count
		// ≤ limit; otherwise it stays zeroed. Filling reads source[3..count+2], so source must
		// hold that many bytes.
		mTempTable = new byte[count];
		if (count <= limit) {
			for (int i = 0; i < count; i++) {
				mTempTable[i] = source[i + 3];
			}
		}
	}

	@Override
	public byte[] encode() {
		byte[] buffer = null;
		// An hour table that is missing or not exactly 24 long encodes as an empty array.
		if (mHourTable == null || mHourTable.length != 24) {
			buffer = new byte[0];
		} else {
			int len = 0;
			byte[] table = new byte[3];
			for (int i = 0; i < 24; i++) {
				byte mask = (byte) (1 << (7 - i % 8));
				if (mHourTable[i]) {
					len++;
					int index = i / 8;
					table[index] |= mask;
				}
			}
			// For example, 2 on-hours give a 5-byte buffer. The copy below takes len temperatures,
			// so mTempTable must hold at least that many.
			buffer = new byte[len + 3];
			System.arraycopy(table, 0, buffer, 0, 3);
			if (mTempTable != null && mTempTable.length > 0) {
				System.arraycopy(mTempTable, 0, buffer, 3, len);
			}
		}
		return buffer;
	}
}
