/*
 * Method annotation kept at runtime for reflection, with an optional truncated flag (default
 * false) and an optional readable name (default empty).
 */
package com.miremex.engine.internal.annotation.code_wizard;

import com.miremex.engine.MireMexInternalAPI;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@MireMexInternalAPI
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MiremexStandardAPI {
	boolean truncated() default false;
	String readableName() default ""; 
}
