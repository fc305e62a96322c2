/*
 * Runtime field annotation with a required display name, plus a binary key byte, a string key and
 * a status-only flag, each with a default.
 */
package com.calmelia.iotsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface McuKey {
    String name();  // 字段名称
    byte keyBin() default 0x00;  // 字段二进制key值
    String key() default "";  // 字段字符串key值, 默认为变量名
    boolean onlyStatus() default false;  // 是否仅解析状态字段
}
