/*
 * Runtime field annotation with required float bounds, a multiplier defaulting to 1 that turns a
 * reported value into a displayed one, and a byte width defaulting to 4.
 */
package com.calmelia.iotsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface McuBinValueFloat {
    float minValue();  // 最小值
    float maxValue();  // 最大值
    float multiple() default 1f;  // 上报的值乘于该值后，即为显示的值
    int byteCount() default 4;// 值字节函数 2,4,6,8
}
