/*
 * Line chart that adds a vertical scale type, its bounds and an interpolation. PlotDto,
 * TimePlotDto and TimeStackChartDto inherit these fields.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "LineChartDto881")
public class LineChartDto extends ChartDto {
    public String verticalScaleType;
    public double verticalScaleFrom;
    public double verticalScaleTo;
    public String interpolation;
}
