/*
 * Runtime field annotation with a byte width defaulting to 1 and a required int option array,
 * whose index is the real value.
 */
package com.calmelia.iotsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface McuBinValueEnum {
    int byteCount() default 1;  // 值字节函数 1,2,4
    int[] value(); // 选项值，下标即表示为真实值
}
