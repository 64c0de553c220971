package com.miremex.objectmodel.metadata.annotation;

import com.miremex.objectmodel.metadata.util.RuleEnum;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Hides the property while one of the conditions holds, and where one of the rules that
 * {@link #showWhere()} names does not hold.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Hide {
	Condition[] conditions();

	/** the rules of where the property applies (EO_NOT_CONTINUOUS_TYPE: an agent in a continuous space) */
	RuleEnum[] showWhere() default {};
}
