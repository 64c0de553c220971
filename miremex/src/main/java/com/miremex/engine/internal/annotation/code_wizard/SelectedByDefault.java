/*
 * Attribute-less marker annotation for methods, retained at runtime so reflection can detect its
 * presence.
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
public @interface SelectedByDefault {

}
