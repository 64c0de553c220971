package com.miremex.rl.data.types;

import java.lang.annotation.ElementType;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to specify exact values for a certain field
 */
@java.lang.annotation.Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NumberExactValues {
    double[] value();
    /**
     * Optional labels for the values; an empty array when omitted.
     */
    String[] names() default {};
}
