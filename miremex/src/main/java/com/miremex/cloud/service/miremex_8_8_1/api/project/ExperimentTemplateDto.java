/*
 * Describes an experiment template as arrays of model input and output data plus a dashboard. Bean
 * Validation requires all three fields, and it cascades only into the dashboard.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project;

import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.DashboardDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.data.ModelDataDto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

@Schema(name = "ExperimentTemplateDto881")
public class ExperimentTemplateDto {
    @NotNull
    public ModelDataDto[] inputs;

    @NotNull
    public ModelDataDto[] outputs;

    @NotNull
    @Valid
    public DashboardDto dashboard;
}
