package com.calmelia.iotsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field holding a float, written as a decimal string in the text format or as a sign,
 * integer and fraction layout in the binary format.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface McuValueFloat {
    float minValue();  // 最小值
    float maxValue();  // 最大值
    float multiple() default 1f;  // 上报的值乘于该值后，即为显示的值
    /**
     * 值字节函数 1,2,4,6,8 <br/>
     * <b>文本为字符串表达float：如："10.10"</b> <br/>
     * 二进制：0确定符号位，0：正、1：负，0~ 8位：整数，8 ~ 39位：小数 <br/>
     */
    int byteCount() default 4;
}
