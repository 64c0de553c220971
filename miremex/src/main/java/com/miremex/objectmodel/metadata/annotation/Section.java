package com.miremex.objectmodel.metadata.annotation;

import com.miremex.objectmodel.metadata.util.SectionName;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The section of the property sheet in which the property is edited.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Section {
	SectionName value();

	/**
	 * Sections the property takes instead of {@link #value()} for some element classes.
	 */
	CustomSection[] customSection() default {};

	/**
	 * Element classes whose property sheet leaves the property out of {@link #value()}.
	 */
	Class<?>[] hideFor() default {};
}
