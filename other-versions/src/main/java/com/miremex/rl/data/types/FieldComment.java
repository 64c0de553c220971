package com.miremex.rl.data.types;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Adds a comment which illustrates the meaning of a certain field in an environment's state.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FieldComment {
    // Has no default, so every annotated field must supply a comment.
    String comment();
}
