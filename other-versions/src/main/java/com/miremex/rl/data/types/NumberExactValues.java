package com.miremex.rl.data.types;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Exact values a numeric field of the observable state can take, with optional names.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface NumberExactValues {
    /**
     * Kept values for certain situations
     *
     * @return array of values
     */
    double[] values();

    /**
     * Optional subnaming for certain situations
     *
     * @return array of names
     */
    String[] names() default {};
}
