/*
 * Pairs a water-heater mode with a target temperature and exchanges both with the device as two
 * bytes: a mode code (0x1x for water modes, 0x2x for heater modes) and the temperature as a signed
 * byte. The helper methods classify the mode family and give the temperature range the UI should
 * allow for it. decode and encode must keep the same code-to-mode mapping.
 */
package com.calmelia.iot.model.mcu;

import com.calmelia.iot.model.McuDataKefeng;
import com.calmelia.iotsdk.entity.IMcuBinModel;

import java.io.Serializable;

public class WaterHeaterMode implements Serializable, IMcuBinModel {
	public enum Mode {
		WATER_NONE("无模式"),
		WATER_NORMAL("常规模式"),
		WATER_COMFORT("舒适模式"),
		HEATER_NONE("无定时模式"),
		HEATER_BUSINESS_1("商务模式1"),
		HEATER_BUSINESS_2("商务模式2"),
		HEATER_ECONOMY("经济模式"),
		HEATER_CUSTOM("自定义模式");

		public String msg;

		Mode(String msg) {
			this.msg = msg;
		}
	}

	public Mode mode;

	/**
	 * -1 means unset; encode's byte cast turns it into 0xFF.
	 */
	public int tempSetting = -1;

	public static WaterHeaterMode getDefaultWaterMode() {
		WaterHeaterMode mode = new WaterHeaterMode();
		mode.mode = Mode.WATER_NONE;
		mode.tempSetting = -1;
		return mode;
	}

	public static WaterHeaterMode getDefaultHeaterMode() {
		WaterHeaterMode mode = new WaterHeaterMode();
		mode.mode = Mode.HEATER_NONE;
		mode.tempSetting = -1;
		return mode;
	}

	/**
	 * Only WATER_NONE and HEATER_CUSTOM forbid setting a temperature; a null mode allows it.
	 */
	public boolean canSetTemperature() {
		if (mode != null) {
			switch (mode) {
				case WATER_NONE:
				case HEATER_CUSTOM:
					return false;
			}
		}
		return true;
	}

	public String getModeName() {
		return mode != null ? mode.msg : "";
	}

	/**
	 * Only WATER_NONE counts here; HEATER_NONE does not.
	 */
	public boolean isNoneMode() {
		boolean ret = false;
		if (mode != null) {
			switch (mode) {
				case WATER_NONE:
					ret = true;
					break;
			}
		}
		return ret;
	}

	public boolean isWaterMode() {
		boolean ret = false;
		if (mode != null) {
			switch (mode) {
				case WATER_NORMAL:
				case WATER_COMFORT:
				case WATER_NONE:
					ret = true;
					break;
			}
		}
		return ret;
	}

	public boolean isHeaterMode() {
		boolean ret = false;
		if (mode != null) {
			switch (mode) {
				case HEATER_BUSINESS_1:
				case HEATER_BUSINESS_2:
				case HEATER_ECONOMY:
				case HEATER_NONE:
				case HEATER_CUSTOM:
					ret = true;
					break;
			}
		}
		return ret;
	}

	public int getMaxTemperature(McuDataKefeng.HeaterMode heaterMode) {
		// Default ceiling is 60. WATER_COMFORT lowers it to 44. Heater modes raise it to 80 only
		// when heaterMode is PLATE; water normal/none and a null mode keep 60.
		int max = 60;
		if (mode != null) {
			switch (mode) {
				case WATER_COMFORT:
					max = 44;
					break;
				case WATER_NORMAL:
				case WATER_NONE:
					break;
				default:
					if (heaterMode != null) {
						switch (heaterMode) {
							case PLATE:
								max = 80;
								break;
						}
					}
			}
		}
		return max;
	}

	public int getMinTemperature() {
		int min = 30;
		// With getMaxTemperature, WATER_COMFORT is limited to 40–44; every other mode starts at
		// 30.
		if (mode != null && mode == Mode.WATER_COMFORT) {
			min = 40;
		}
		return min;
	}

	@Override
	public void decode(byte[] source, int limit) {
		// An unknown mode code leaves mode unchanged, but tempSetting is still overwritten.
		// Because bytes are signed, 0xFF decodes to -1.
		if (limit == 2) {
			switch (source[0]) {
				case 0x10:
					mode = Mode.WATER_NONE;
					break;

				case 0x11:
					mode = Mode.WATER_NORMAL;
					break;

				case 0x12:
					mode = Mode.WATER_COMFORT;
					break;

				case 0x21:
					mode = Mode.HEATER_NONE;
					break;

				case 0x22:
					mode = Mode.HEATER_BUSINESS_1;
					break;

				case 0x23:
					mode = Mode.HEATER_BUSINESS_2;
					break;

				case 0x24:
					mode = Mode.HEATER_ECONOMY;
					break;

				case 0x25:
					mode = Mode.HEATER_CUSTOM;
					break;
			}

			tempSetting = source[1];
		}
	}

	@Override
	public byte[] encode() {
		byte[] code = new byte[2];
		if (mode != null) {
			switch (mode) {
				case WATER_NONE:
					code[0] = 0x10;
					break;

				case WATER_NORMAL:
					code[0] = 0x11;
					break;

				case WATER_COMFORT:
					code[0] = 0x12;
					break;

				case HEATER_NONE:
					code[0] = 0x21;
					break;

				case HEATER_BUSINESS_1:
					code[0] = 0x22;
					break;

				case HEATER_BUSINESS_2:
					code[0] = 0x23;
					break;

				case HEATER_ECONOMY:
					code[0] = 0x24;
					break;

				case HEATER_CUSTOM:
					code[0] = 0x25;
					break;
			}
		} else {
			// A null mode is encoded like WATER_NONE, so it decodes back as WATER_NONE.
			code[0] = 0x10;
		}
		// setting temp: 0xFF表示无
		code[1] = (byte) tempSetting;
		return code;
	}
}
