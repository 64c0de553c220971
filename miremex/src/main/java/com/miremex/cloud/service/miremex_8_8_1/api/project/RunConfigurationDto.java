/*
 * Holds the settings for running a model: resource and jar files, main class, memory, processor
 * use, runtime versions and animation size. No field has constraints of its own.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project;

import com.miremex.cloud.service.miremex_8_8_1.api.resources.FileResourceDto;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "RunConfigurationDto881")
public class RunConfigurationDto {
    public FileResourceDto[] resources;
    public FileResourceDto[] jars;
    public String mainClass;
    /**
     * An absent number stays 0 after binding, and an absent flag stays false.
     */
    public int memory;
    public boolean usesMultiProcessors;
    public String alVersion;
    public String javaVersion;
    public int animationWidth;
    public int animationHeight;
    public boolean animationStopNever;
}
