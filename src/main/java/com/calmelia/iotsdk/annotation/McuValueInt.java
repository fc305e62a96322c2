/*
 * Runtime field annotation with required int bounds and optional zero padding, where fillZero
 * turns padding on and fillWidth gives the digit count, off and 0 by default.
 */
package com.calmelia.iotsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface McuValueInt {
    int minValue();  // 最小值
    int maxValue();  // 最大值
    boolean fillZero() default false;  // 是否补0，格式： 099
    int fillWidth() default 0;  // 补0位数，如 3 位即：099
}
