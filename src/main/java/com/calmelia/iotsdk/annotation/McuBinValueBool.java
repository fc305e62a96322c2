/*
 * Field annotation kept at runtime for reflection, holding a byte width defaulting to 1 plus true,
 * false, bit shift and send-without-value settings that its comments limit to one byte.
 */
package com.calmelia.iotsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface McuBinValueBool {
    int byteCount() default 1;  // 值字节函数 1,2,4,6,8
    int trueVal() default 1;  // byteCount == 1 可用
    int falseVal() default 0;  // byteCount == 1 可用
    int bitShift() default 0;  // byteCount == 1 可用
    boolean sendNoValue() default false;  // byteCount == 1 可用
}
