/*
 * Bar chart widget that adds a bar direction and a relative width to the chart's name and items.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "BarChartDto881")
public class BarChartDto extends ChartDto {
    public String barsDirection;

    public double barsRelativeWidth;
}
