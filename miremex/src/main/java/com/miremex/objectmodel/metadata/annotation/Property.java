package com.miremex.objectmodel.metadata.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the property a field of a model element holds. The name is the one its change events, its
 * commands and ModelUtilities use; the field is read and written through its getter and setter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Property {
	String value();

	/** Whether the property source reads and writes the property itself rather than by its accessors. */
	boolean custom() default false;

	/** Whether the property is shown but not written through the property source. */
	boolean readOnly() default false;
}
