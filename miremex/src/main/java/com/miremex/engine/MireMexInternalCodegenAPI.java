package com.miremex.engine;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * API marked with this annotation is called by the code generated for models.
 * It can be changed without prior notice and should not be called by hand.
 */
@Retention(RetentionPolicy.RUNTIME)
@MireMexInternalAPI
@Documented
public @interface MireMexInternalCodegenAPI
{
}
