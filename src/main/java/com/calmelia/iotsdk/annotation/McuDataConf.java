package com.calmelia.iotsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Applied to a data class to set the text or binary format and the true, false and byte-order
 * defaults its fields fall back on.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface McuDataConf {
    /**
     * 是否为二进制数据
     * @return 是否
     */
    boolean isBin() default false;

    /**
     * 默认true 字符串值
     * @return 默认字符串表达
     */
    String defaultTrueVal() default "1";

    /**
     * 默认false 字符串值
     * @return 默认字符串表达
     */
    String defaultFalseVal() default "0";

    /**
     * 默认true 字节值
     * @return 默认字节表达
     */
    byte defaultBinTrueVal() default 1;

    /**
     * 默认false 字节值
     * @return 默认字节表达
     */
    byte defaultBinFalseVal() default 0;

    /**
     * 默认值字节高低端标识
     * @return 高低端标识
     */
    boolean defaultIsBigEndian() default true;

    /**
     * {@link com.calmelia.iotsdk.entity.SimpleMcuData} 时需要配置
     */
    String delimiter() default "::";
}
