/*
 * Lists the input and output widgets. Both arrays must be non-null, but empty arrays pass and
 * their elements are not cascaded.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

@Schema(name = "DashboardDto881")
public class DashboardDto {
    @NotNull
    public WidgetDto[] inputs;

    @NotNull
    public WidgetDto[] outputs;
}
