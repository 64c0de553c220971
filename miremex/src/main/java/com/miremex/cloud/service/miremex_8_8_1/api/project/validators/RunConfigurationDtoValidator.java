/*
 * Bean Validation check for RunConfigurationDto that inspects each entry of its jars array.
 * isValid runs the local-path check first and runs the hash check only if that passes, so at most
 * one custom message is reported. Each check collects the offending resources. On any hit it
 * replaces the default violation with its own message and returns false.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.validators;

import com.miremex.cloud.service.miremex_8_8_1.api.project.RunConfigurationDto;
import com.miremex.cloud.service.miremex_8_8_1.api.resources.FileResourceDto;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class RunConfigurationDtoValidator implements
        ConstraintValidator<ValidRunConfigurationDto, RunConfigurationDto> {

    @Override
    public boolean isValid(RunConfigurationDto runConfiguration,
                           ConstraintValidatorContext context) {
        // The order matters because hashesAreValid calls localPath.endsWith, which would throw
        // NullPointerException on a null path; && skips that call once the path check has failed.
        return localPathsAreValid(runConfiguration, context)
                && hashesAreValid(runConfiguration, context);
    }

    private boolean hashesAreValid(RunConfigurationDto runConfiguration,
                                   ConstraintValidatorContext context) {
        // A null or empty hash is allowed only for paths ending in "/": hash "" with localPath
        // "lib/" passes, while hash null with localPath "a.jar" fails. The jars array and each
        // element must be non-null, or the stream throws.
        List<FileResourceDto> emptyHashResources = Arrays
                .stream(runConfiguration.jars)
                .filter(resource -> (resource.hash == null
                        || resource.hash.isEmpty())
                        && !resource.localPath.endsWith("/"))
                .collect(Collectors.toList());
        if (!emptyHashResources.isEmpty()) {
            setErrorMessage(context,
                    "Resource hash in RunConfiguration may only be empty"
                            + " if the resource is a directory.");
            return false;
        }
        return true;
    }

    private boolean localPathsAreValid(RunConfigurationDto runConfiguration,
                                       ConstraintValidatorContext context) {
        List<FileResourceDto> emptyLocalPathResources = Arrays
                .stream(runConfiguration.jars)
                .filter(resource -> resource.localPath == null
                        || resource.localPath.isEmpty())
                .collect(Collectors.toList());
        if (!emptyLocalPathResources.isEmpty()) {
            setErrorMessage(context,
                    "Resource localPath in RunConfiguration can not be empty.");
            return false;
        }
        return true;
    }

    private void setErrorMessage(ConstraintValidatorContext context,
                                 String message) {
        // Suppresses the annotation's default message so that only the specific text built below
        // is reported.
        context.disableDefaultConstraintViolation();
        context.buildConstraintViolationWithTemplate(message)
                .addConstraintViolation();
    }
}
