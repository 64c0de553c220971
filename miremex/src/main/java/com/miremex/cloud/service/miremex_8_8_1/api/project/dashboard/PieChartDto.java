/*
 * Pie chart widget with only the inherited chart name, items and layout.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "PieChartDto881")
public class PieChartDto extends ChartDto {
}
