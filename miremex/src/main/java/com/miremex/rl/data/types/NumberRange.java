package com.miremex.rl.data.types;

import java.lang.annotation.ElementType;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to specify that field has a number in a particular range
 * in the start:step:end notation
 */
@java.lang.annotation.Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NumberRange {
    double start();
    double end();
    /**
     * Defaults to 0 when omitted; start and end have no defaults.
     */
    double step() default 0;
}
