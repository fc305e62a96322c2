/*
 * Runtime field annotation with two required strings, the text forms of true and false.
 */
package com.calmelia.iotsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface McuValueBool {
    String trueVal();  // 值字符串
    String falseVal(); // 值字符串
}
