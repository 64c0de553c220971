/*
 * Marker annotation kept at run time and shown in Javadoc, for types, methods, fields and
 * constructors; it annotates itself.
 */
package com.miremex.engine;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR })
@Retention(RetentionPolicy.RUNTIME)
@MireMexInternalLibraryAPI
@Documented
public @interface MireMexInternalLibraryAPI {
}
