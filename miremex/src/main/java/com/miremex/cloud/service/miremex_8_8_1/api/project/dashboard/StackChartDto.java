/*
 * Stack chart that adds a bar direction and a relative width, the same two fields BarChartDto
 * declares.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "StackChartDto881")
public class StackChartDto extends ChartDto {
    public String barsDirection;
    public double barsRelativeWidth;
}
