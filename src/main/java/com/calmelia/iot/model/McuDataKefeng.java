/*
 * Data model of one device type, tied field by field to a binary key-value format through the SDK
 * annotations. Each field names a key byte and a value codec. The fields are boxed, so null can
 * stand for a value that is absent. The getters turn null into false or zero for display, so
 * through them the UI cannot tell an absent value from zero or off.
 */
package com.calmelia.iot.model;

import com.calmelia.iot.model.mcu.CustomClockCorrect;
import com.calmelia.iot.model.mcu.CustomHeaterMode;
import com.calmelia.iot.model.mcu.WaterHeaterMode;
import com.calmelia.iotsdk.annotation.McuBinValueBool;
import com.calmelia.iotsdk.annotation.McuBinValueEnum;
import com.calmelia.iotsdk.annotation.McuBinValueFloat;
import com.calmelia.iotsdk.annotation.McuBinValueInt;
import com.calmelia.iotsdk.annotation.McuBinValueModel;
import com.calmelia.iotsdk.annotation.McuDataConf;
import com.calmelia.iotsdk.annotation.McuKey;
import com.calmelia.iotsdk.entity.McuData;

/**
 * 壁挂炉(采暖+热水)的MCU数据。命令只设置要改的字段，未设置(null)的字段不发送；
 * onlyStatus的字段只由设备上报。
 */
@McuDataConf(isBin = true)
public class McuDataKefeng extends McuData {

    public enum SeasonMode {
        SUMMER, WINTER
    }

    /** 采暖末端：地暖、暖气片 */
    public enum HeaterMode {
        FLOOR, PLATE
    }

    /**
     * The seven constants line up, in declared order, with the seven values listed on the fault
     * key 0x12 below.
     */
    public enum ErrorAlarm {
        NORMAL("正常"),
        IGNITION("E1 点火失败"),
        FLAME_OUT("E2 意外熄火"),
        FAN("E3 风机故障"),
        SENSOR("E4 温度传感器故障"),
        WATER_PRESSURE("E5 水压过低"),
        OVERHEAT("E6 过热保护");

        /**
         * Text shown for each alarm, set once by the constructor.
         */
        public String msg;

        ErrorAlarm(String msg) {
            this.msg = msg;
        }
    }

    @McuKey(name = "开关机", keyBin = 0x01)
    @McuBinValueBool
    public Boolean power;

    @McuKey(name = "恢复出厂设置", keyBin = 0x02)
    @McuBinValueBool(sendNoValue = true)
    public Boolean reset;

    /**
     * Two listed values for the two constants, SUMMER then WINTER.
     */
    @McuKey(name = "季节模式", keyBin = 0x03)
    @McuBinValueEnum({0x00, 0x01})
    public SeasonMode seasonMode;

    @McuKey(name = "工作模式与设定温度", keyBin = 0x04)
    @McuBinValueModel(byteCount = 2, modelClazz = WaterHeaterMode.class)
    public WaterHeaterMode waterHeaterMode;

    /**
     * Uses prefixByteCount where keys 0x04 and 0x06 use a fixed byteCount.
     */
    @McuKey(name = "自定义定时", keyBin = 0x05)
    @McuBinValueModel(prefixByteCount = 3, modelClazz = CustomHeaterMode.class)
    public CustomHeaterMode customHeaterMode;

    @McuKey(name = "时钟", keyBin = 0x06)
    @McuBinValueModel(byteCount = 3, modelClazz = CustomClockCorrect.class)
    public CustomClockCorrect clockCorrect;

    /**
     * Every key from 0x11 to 0x19 is marked onlyStatus, and none of the keys 0x01 to 0x06 is.
     */
    @McuKey(name = "采暖末端", keyBin = 0x11, onlyStatus = true)
    @McuBinValueEnum({0x00, 0x01})
    public HeaterMode heaterMode;

    @McuKey(name = "故障", keyBin = 0x12, onlyStatus = true)
    @McuBinValueEnum({0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06})
    public ErrorAlarm errorAlarm;

    /**
     * The declared range is 0 to 6.
     */
    @McuKey(name = "火力等级", keyBin = 0x13, onlyStatus = true)
    @McuBinValueInt(minValue = 0, maxValue = 6)
    public Integer fireLevel;

    /**
     * The declared range allows negative readings, down to -20.
     */
    @McuKey(name = "当前温度", keyBin = 0x14, onlyStatus = true)
    @McuBinValueInt(minValue = -20, maxValue = 100)
    public Integer temperature;

    /**
     * The declared range is 0 to 10 with multiple 0.1, carried in one byte.
     */
    @McuKey(name = "水压", keyBin = 0x15, onlyStatus = true)
    @McuBinValueFloat(minValue = 0, maxValue = 10, multiple = 0.1f, byteCount = 1)
    public Float waterPressure;

    @McuKey(name = "水泵", keyBin = 0x16, onlyStatus = true)
    @McuBinValueBool
    public Boolean waterPump;

    @McuKey(name = "防冻", keyBin = 0x17, onlyStatus = true)
    @McuBinValueBool
    public Boolean antifreeze;

    @McuKey(name = "风机", keyBin = 0x18, onlyStatus = true)
    @McuBinValueBool
    public Boolean fan;

    @McuKey(name = "室温控制", keyBin = 0x19, onlyStatus = true)
    @McuBinValueBool
    public Boolean roomTemp;

    /**
     * Null counts as off, so this is false both before any report and when power is false.
     */
    public boolean isPower() {
        return Boolean.TRUE.equals(power);
    }

    public SeasonMode getSeasonMode() {
        return seasonMode;
    }

    public WaterHeaterMode getWaterHeaterMode() {
        return waterHeaterMode;
    }

    public CustomHeaterMode getCustomHeaterMode() {
        return customHeaterMode;
    }

    public CustomClockCorrect getClockCorrect() {
        return clockCorrect;
    }

    public HeaterMode getHeaterMode() {
        return heaterMode;
    }

    /**
     * Null gives 0, which is also a valid fire level, so this getter cannot show whether a level
     * was ever reported.
     */
    public int getFireLevel() {
        return fireLevel != null ? fireLevel : 0;
    }

    /**
     * Null gives 0, which is also a possible reading within -20 to 100.
     */
    public int getTemperature() {
        return temperature != null ? temperature : 0;
    }

    /**
     * Null gives 0f, the same as a reported zero pressure.
     */
    public float getWaterPressure() {
        return waterPressure != null ? waterPressure : 0f;
    }

    /**
     * As with isPower, null reads as off.
     */
    public boolean isWaterPumpOpen() {
        return Boolean.TRUE.equals(waterPump);
    }

    public boolean isAntifreezeOpen() {
        return Boolean.TRUE.equals(antifreeze);
    }

    public boolean isFanOpen() {
        return Boolean.TRUE.equals(fan);
    }

    public boolean isRoomTempOpen() {
        return Boolean.TRUE.equals(roomTemp);
    }
}
