/*
 * Time-based color chart that adds a default color, color mappings, a bar layout and time axis
 * settings to the chart name and items. Each mapping also inherits a label, color and data.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import com.miremex.cloud.service.miremex_8_8_1.api.project.data.ColorDto;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "TimeColorChartDto881")
public class TimeColorChartDto extends ChartDto {
    public ColorDto defaultColor;
    public ColorMappingDto[] mappings;
    public String barsDirection;
    public double barsRelativeWidth;
    public String timeAxisLabelType;
    public double timeWindowSize;
    public String timeUnit;
}
