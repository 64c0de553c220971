/*
 * Request body for uploading a model version. Validation walks into modelVersion, applies the
 * custom run configuration check and cascades into animation. It rejects a missing required part
 * with that field's own message.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project;

import com.miremex.cloud.service.miremex_8_8_1.api.project.data.ModelTagDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.validators.ValidRunConfigurationDto;
import com.miremex.cloud.service.miremex_8_8_1.api.resources.FileResourceDto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.List;

@Schema(name = "UploadModelVersionRequestDto881")
public class UploadModelVersionRequestDto {
    @NotNull(message = "modelVersion can not be null")
    @Valid
    public ModelVersionDto modelVersion;

    @NotNull(message = "runConfiguration can not be null")
    @ValidRunConfigurationDto
    public RunConfigurationDto runConfiguration;

    public String imageHash;

    /**
     * Only null is rejected here, so an empty list passes.
     */
    @NotNull(message = "modelTags can not be null")
    public List<ModelTagDto> modelTags;

    /**
     * Defaults to false when absent.
     */
    public boolean publish;
    public String orderId;

    @NotNull(message = "animation can not be null")
    @Valid
    public FileResourceDto animation;
}
