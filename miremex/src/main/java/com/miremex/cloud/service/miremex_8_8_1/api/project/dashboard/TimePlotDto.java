/*
 * Line chart plotted over time that adds a time axis label type, a window size, a time unit and a
 * flag for filling the area under the line.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "TimePlotDto881")
public class TimePlotDto extends LineChartDto {
    public String timeAxisLabelType;
    public double timeWindowSize;
    public String timeUnit;
    public boolean fillAreaUnderLine;
}
