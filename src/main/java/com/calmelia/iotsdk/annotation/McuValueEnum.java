/*
 * Runtime field annotation with one required string option array, whose index is the real value.
 */
package com.calmelia.iotsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface McuValueEnum {
    String[] value(); // 选项值，下标即表示为真实值
}
