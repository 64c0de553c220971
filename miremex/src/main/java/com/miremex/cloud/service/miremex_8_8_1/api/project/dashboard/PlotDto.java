/*
 * Line chart that adds a horizontal scale type with from and to bounds, so both axes carry scale
 * settings.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "PlotDto881")
public class PlotDto extends LineChartDto {
    public String horizontalScaleType;
    public double horizontalScaleFrom;
    public double horizontalScaleTo;
}
