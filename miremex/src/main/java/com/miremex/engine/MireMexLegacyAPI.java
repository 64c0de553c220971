package com.miremex.engine;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Code marked with this annotation should not be used in new projects. Older projects can still using it or use it indirectly.
 * This annotation only available at compile time.
 */
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
@Retention(RetentionPolicy.CLASS)
@Documented
@MireMexLegacyAPI
public @interface MireMexLegacyAPI {
}
