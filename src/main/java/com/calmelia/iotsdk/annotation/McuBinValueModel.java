/*
 * Runtime field annotation naming a required class that implements IMcuBinModel, with a prefix
 * byte count defaulting to 0 and a value byte count defaulting to 1.
 */
package com.calmelia.iotsdk.annotation;

import com.calmelia.iotsdk.entity.IMcuBinModel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface McuBinValueModel {
    /**
     * 前缀字节数
     */
    int prefixByteCount() default 0;

    int byteCount() default 1;

    /**
     * 实现{@link IMcuBinModel}接口 model class
     */
    Class<? extends IMcuBinModel> modelClazz();
}
