package com.miremex.objectmodel.metadata.annotation;

import com.miremex.objectmodel.metadata.util.WidgetType;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The editor of the property; <code>dualWith</code> names the property that holds its dynamic (code) form.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Widget {
	WidgetType value();
	String dualWith() default "";
}
