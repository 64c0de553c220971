package com.miremex.rl.data.types;

import java.lang.annotation.ElementType;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to comment a field
 * It may be useful to better readability for humans
 */
@java.lang.annotation.Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldComment {
    /**
     * Required element with no default, so every use must supply text.
     */
    String value();
}
