package com.miremex.objectmodel.metadata.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The name of a kind of model element shown to the user, or the mark that the kind is internal and
 * shown to nobody.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Name {
	String typeName() default "";

	boolean internalTypeName() default false;
}
