/*
 * Holds one model version's descriptive strings and its experiment template.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

@Schema(name = "ModelVersionDto881")
public class ModelVersionDto {
    public String modelId;
    public String name;
    public String description;
    
    @NotNull
    @Valid
    public ExperimentTemplateDto experimentTemplate;

    public String modelTimeUnit;
    public String sourcesHash;
}
