/*
 * Converts a device model between its Java fields and the binary MCU format by reflection.
 * binEncoder and binDecoder walk the annotated fields that dataFields lists and handle each value
 * through encodeValue or decodeValue and the byte helpers. mcuCoder, mcuStatusCoder and mcuDecoder
 * wrap that byte stream as base64 inside a JSON array. update merges a newer, possibly partial,
 * model into this one.
 */
package com.calmelia.iotsdk.entity;

import android.util.Base64;

import com.calmelia.iotsdk.annotation.McuBinValueBool;
import com.calmelia.iotsdk.annotation.McuBinValueEnum;
import com.calmelia.iotsdk.annotation.McuBinValueFloat;
import com.calmelia.iotsdk.annotation.McuBinValueInt;
import com.calmelia.iotsdk.annotation.McuBinValueModel;
import com.calmelia.iotsdk.annotation.McuDataConf;
import com.calmelia.iotsdk.annotation.McuKey;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 设备MCU数据的基类。子类用{@link McuDataConf}(isBin = true)和每个字段上的{@link McuKey}与McuBinValue*注解
 * 描述二进制格式：逐个字段写成 [keyBin:1字节][值]，值的长度由其注解决定；为null的字段不编码，
 * onlyStatus的字段只解析不编码。在云端与MQTT上，编码后的字节以base64字符串放在JSON数组中传递。
 */
public abstract class McuData implements Serializable {

    /**
     * Creates the data model of a product; handed to the SDK through SDKConfig.setMcuFactory.
     */
    public interface IFactory {
        /**
         * @return a new empty model, or null for a product this app does not know
         */
        McuData createMcuData(int productType);
    }

    /** 设备上报该状态的时间(ms)，0表示未知 */
    private long updateTime;

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Takes every field that is set in other, so a partial status keeps the rest of this state.
     */
    public void update(McuData other) {
        // Only a model of exactly the same class is merged; null or another subclass leaves this
        // one unchanged.
        if (other == null || other.getClass() != getClass()) {
            return;
        }
        try {
            // Boxed fields left null in other are skipped, but primitive fields are read as
            // non-null boxes and so are always copied.
            for (Field f : dataFields()) {
                Object value = f.get(other);
                if (value != null) {
                    f.set(this, value);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // updateTime is declared in McuData and lies outside dataFields, so it is merged here, and
        // only when other's value is positive.
        if (other.updateTime > 0) {
            updateTime = other.updateTime;
        }
    }

    /**
     * @return the encoded command data as a JSON array holding one base64 string
     */
    public Object mcuCoder() {
        // binEncoder(false) leaves out the onlyStatus fields, and NO_WRAP keeps the base64 text on
        // one line.
        return new JSONArray().put(Base64.encodeToString(binEncoder(false), Base64.NO_WRAP));
    }

    /**
     * The device side's encoding: like {@link #mcuCoder()}, with the status-only fields as well.
     */
    public Object mcuStatusCoder() {
        return new JSONArray().put(Base64.encodeToString(binEncoder(true), Base64.NO_WRAP));
    }

    /**
     * Reads data encoded by {@link #mcuCoder()}: the JSON array itself or its text.
     *
     * @return false when the data is not in that form or holds an unknown key
     */
    public boolean mcuDecoder(Object data) {
        try {
            // Anything other than a JSONArray is parsed from its string form, so a null becomes
            // the text null and fails as a JSONException.
            JSONArray array = data instanceof JSONArray ? (JSONArray) data : new JSONArray(String.valueOf(data));
            // An empty array is rejected, and the loop stops at the first element that fails;
            // fields set by earlier elements stay set.
            boolean ok = array.length() > 0;
            for (int i = 0; i < array.length() && ok; i++) {
                ok = binDecoder(Base64.decode(array.getString(i), Base64.NO_WRAP));
            }
            return ok;
        } catch (JSONException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * @param withStatus also encode the onlyStatus fields, as the device does
     */
    public byte[] binEncoder(boolean withStatus) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Field f : dataFields()) {
                McuKey key = f.getAnnotation(McuKey.class);
                Object value = f.get(this);
                // Fields without McuKey, null fields and, unless withStatus is set, onlyStatus
                // fields produce no bytes at all, not even the key.
                if (key == null || (key.onlyStatus() && !withStatus) || value == null) {
                    continue;
                }
                byte[] valueBytes = encodeValue(f, value);
                // A null from encodeValue, e.g. for a false key-only boolean or a field with no
                // value annotation, drops the key as well.
                if (valueBytes != null) {
                    out.write(key.keyBin());
                    out.write(valueBytes, 0, valueBytes.length);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    public boolean binDecoder(byte[] source) {
        List<Field> fields = dataFields();
        int pos = 0;
        try {
            // Each pass reads one key byte, finds the first field whose keyBin equals it and lets
            // decodeValue move pos past that field's value.
            while (pos < source.length) {
                Field field = null;
                for (Field f : fields) {
                    McuKey key = f.getAnnotation(McuKey.class);
                    if (key != null && key.keyBin() == source[pos]) {
                        field = f;
                        break;
                    }
                }
                if (field == null) {
                    // An unknown key ends decoding with false, but fields decoded before it keep
                    // their new values.
                    return false;
                }
                pos = decodeValue(field, source, pos + 1);
            }
            return true;
        } catch (ArrayIndexOutOfBoundsException | ReflectiveOperationException e) {
            return false;
        }
    }

    private byte[] encodeValue(Field f, Object value) {
        if (f.isAnnotationPresent(McuBinValueBool.class)) {
            McuBinValueBool a = f.getAnnotation(McuBinValueBool.class);
            boolean b = (Boolean) value;
            if (a.sendNoValue()) {
                // 只发key不带值，false时不发送
                return b ? new byte[0] : null;
            }
            // E.g. trueVal 1, bitShift 4 and byteCount 1 encode true as 0x10.
            return toBytes((b ? a.trueVal() : a.falseVal()) << a.bitShift(), a.byteCount(), isBigEndian());
        } else if (f.isAnnotationPresent(McuBinValueInt.class)) {
            McuBinValueInt a = f.getAnnotation(McuBinValueInt.class);
            return toBytes(((Number) value).longValue(), a.byteCount(), a.isBigEndian());
        } else if (f.isAnnotationPresent(McuBinValueEnum.class)) {
            McuBinValueEnum a = f.getAnnotation(McuBinValueEnum.class);
            // The enum's ordinal indexes the annotation's value list, e.g. the third constant
            // sends value()[2].
            return toBytes(a.value()[((Enum<?>) value).ordinal()], a.byteCount(), isBigEndian());
        } else if (f.isAnnotationPresent(McuBinValueFloat.class)) {
            McuBinValueFloat a = f.getAnnotation(McuBinValueFloat.class);
            // The number is divided by multiple and rounded, e.g. 250 with multiple 10 is sent as
            // 25.
            return toBytes(Math.round(((Number) value).floatValue() / a.multiple()), a.byteCount(), isBigEndian());
        } else if (f.isAnnotationPresent(McuBinValueModel.class)) {
            return ((IMcuBinModel) value).encode();
        }
        return null;
    }

    /**
     * @return the position after the value
     */
    private int decodeValue(Field f, byte[] source, int pos) throws ReflectiveOperationException {
        Object value;
        int len;
        if (f.isAnnotationPresent(McuBinValueBool.class)) {
            McuBinValueBool a = f.getAnnotation(McuBinValueBool.class);
            // A key-only boolean has no value bytes, so finding its key means true; otherwise the
            // unsigned value shifted right by bitShift must equal trueVal, e.g. 0x10 with bitShift
            // 4 gives 1, while 0x30 gives 3 and reads as false.
            len = a.sendNoValue() ? 0 : a.byteCount();
            value = len == 0 || (unsigned(fromBytes(source, pos, len, isBigEndian()), len) >> a.bitShift()) == a.trueVal();
        } else if (f.isAnnotationPresent(McuBinValueInt.class)) {
            McuBinValueInt a = f.getAnnotation(McuBinValueInt.class);
            len = a.byteCount();
            long raw = fromBytes(source, pos, len, a.isBigEndian());
            // The signed value is narrowed to int unless the field is long or Long, e.g. a single
            // byte 0xFF becomes -1.
            value = f.getType() == Long.class || f.getType() == long.class ? (Object) raw : (Object) (int) raw;
        } else if (f.isAnnotationPresent(McuBinValueEnum.class)) {
            McuBinValueEnum a = f.getAnnotation(McuBinValueEnum.class);
            len = a.byteCount();
            // A raw value missing from the annotation's list leaves value null, so the field keeps
            // its old value while pos still moves on.
            long raw = unsigned(fromBytes(source, pos, len, isBigEndian()), len);
            value = null;
            for (int i = 0; i < a.value().length; i++) {
                if (a.value()[i] == raw) {
                    value = f.getType().getEnumConstants()[i];
                }
            }
        } else if (f.isAnnotationPresent(McuBinValueFloat.class)) {
            McuBinValueFloat a = f.getAnnotation(McuBinValueFloat.class);
            len = a.byteCount();
            // The signed raw value is multiplied back, e.g. 25 with multiple 10 gives 250.
            value = fromBytes(source, pos, len, isBigEndian()) * a.multiple();
        } else {
            McuBinValueModel a = f.getAnnotation(McuBinValueModel.class);
            IMcuBinModel model = a.modelClazz().newInstance();
            // copyOfRange pads with zeros past the end of source, so a truncated prefix is caught
            // only by the length check below.
            byte[] prefix = Arrays.copyOfRange(source, pos, pos + a.prefixByteCount());
            int remain = model instanceof IMcuBinAutoLenModel
                    ? ((IMcuBinAutoLenModel) model).calcRemainLength(prefix) : a.byteCount();
            len = a.prefixByteCount() + remain;
            if (pos + len > source.length) {
                throw new ArrayIndexOutOfBoundsException(pos + len);
            }
            model.decode(Arrays.copyOfRange(source, pos, pos + len), remain);
            value = model;
        }
        if (pos + len > source.length) {
            throw new ArrayIndexOutOfBoundsException(pos + len);
        }
        if (value != null) {
            f.set(this, value);
        }
        return pos + len;
    }

    private boolean isBigEndian() {
        McuDataConf conf = getClass().getAnnotation(McuDataConf.class);
        return conf == null || conf.defaultIsBigEndian();
    }

    private static byte[] toBytes(long value, int byteCount, boolean bigEndian) {
        byte[] bytes = new byte[byteCount];
        for (int i = 0; i < byteCount; i++) {
            // Byte i takes its bits from the most significant end when big-endian, e.g. 0x1234 in
            // 2 bytes is 12 34 big-endian and 34 12 little-endian; bits above byteCount bytes are
            // dropped.
            int shift = 8 * (bigEndian ? byteCount - 1 - i : i);
            bytes[i] = (byte) (value >> shift);
        }
        return bytes;
    }

    /**
     * @return the value as a signed number of byteCount bytes
     */
    private static long fromBytes(byte[] source, int pos, int byteCount, boolean bigEndian) {
        long value = 0;
        for (int i = 0; i < byteCount; i++) {
            // Bytes are combined most significant first whatever the order, and only the first is
            // kept signed, so FF FE big-endian reads as -2.
            int b = source[pos + (bigEndian ? i : byteCount - 1 - i)];
            value = i == 0 ? b : (value << 8) | (b & 0xFF);
        }
        return value;
    }

    private static long unsigned(long value, int byteCount) {
        // Masks a sign-extended value back to byteCount bytes, e.g. -2 with 2 bytes gives 65534; a
        // value of 8 or more bytes is returned as is.
        return byteCount >= 8 ? value : value & ((1L << 8 * byteCount) - 1);
    }

    private List<Field> dataFields() {
        List<Field> fields = new ArrayList<>();
        // Walks from the concrete class up to but not including McuData, subclass fields first;
        // binEncoder writes fields in this list's order.
        for (Class<?> c = getClass(); c != McuData.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }
}
