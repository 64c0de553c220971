package com.miremex.objectmodel.metadata.annotation;

import com.miremex.objectmodel.metadata.util.SectionName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A section of the property sheet that the property takes, in place of its usual one, for the
 * listed element classes.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CustomSection {
	SectionName value();

	Class<?>[] classes();
}
