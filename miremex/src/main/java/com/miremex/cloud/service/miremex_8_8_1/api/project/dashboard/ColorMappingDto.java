/*
 * Chart item extended with an operator string and a numeric value, used by the mappings of
 * TimeColorChartDto.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "ColorMappingDto881")
public class ColorMappingDto extends ChartItemDto {
    public String operator;
    public double value;
}
