package com.miremex.objectmodel.metadata.annotation;

import com.miremex.objectmodel.metadata.util.HideDisableValue;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A condition on another property of the element: it holds when that property has one of the values.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface Condition {
	String propertyName();
	HideDisableValue[] values();
}
