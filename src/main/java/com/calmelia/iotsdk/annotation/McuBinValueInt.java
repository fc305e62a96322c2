/*
 * Runtime field annotation with required int bounds, a byte order flag defaulting to big-endian
 * and a byte width defaulting to 1; byte order is marked as ignored for one byte.
 */
package com.calmelia.iotsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface McuBinValueInt {
    int minValue();  // 最小值
    int maxValue();  // 最大值
    boolean isBigEndian() default true;  // 字节顺序 true:大端模式, false:小端模式  (单字节无效)
    /**
     * 值字节函数 1,2,4,6,8 <br/>
     * 如果为单字节，在解析值时将值的各个位独立指定为显示字段 <br/>
     */
    int byteCount() default 1;
}
