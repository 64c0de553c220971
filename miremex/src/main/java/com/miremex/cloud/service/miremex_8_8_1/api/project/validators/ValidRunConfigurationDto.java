/*
 * Declares a constraint that can be placed on a field or parameter and is kept at run time, so a
 * validation provider can find it.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.validators;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Bean-validation constraint on a run configuration, checked by {@link RunConfigurationDtoValidator}.
 */
@Documented
@Constraint(validatedBy = RunConfigurationDtoValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidRunConfigurationDto {
    // The default text reported when the validator rejects a value.
    String message() default "Invalid RunConfiguration";

    // groups and payload are required by Bean Validation; both are empty by default.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
