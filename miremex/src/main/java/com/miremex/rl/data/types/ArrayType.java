package com.miremex.rl.data.types;

import java.lang.annotation.ElementType;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to specify that field is an array and its length
 */
@java.lang.annotation.Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ArrayType {
    /**
     * Omitting the length yields 1; read at runtime via reflection.
     */
    int length() default 1;
}
