package com.miremex.engine.internal.annotation.code_wizard;

import com.miremex.engine.MireMexInternalAPI;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A parameter of a random distribution function as the code wizard offers it: its default
 * value (as text) and the checks of the value entered.
 */
@MireMexInternalAPI
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface Parameter {
	String defaultValue() default "";
	ValidatorEnum[] validator() default {};
}
