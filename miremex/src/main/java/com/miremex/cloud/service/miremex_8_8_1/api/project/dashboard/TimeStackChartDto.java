/*
 * Time stack chart that extends LineChartDto, so it also inherits the vertical scale and
 * interpolation fields.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "TimeStackChartDto881")
public class TimeStackChartDto extends LineChartDto {
    public String timeAxisLabelType;
    public double timeWindowSize;
    public String timeUnit;
}
