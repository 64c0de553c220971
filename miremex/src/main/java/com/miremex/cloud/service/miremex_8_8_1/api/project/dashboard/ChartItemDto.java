/*
 * One chart entry holding a label, a color and a data string. ColorMappingDto extends it with an
 * operator and a value.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import com.miremex.cloud.service.miremex_8_8_1.api.project.data.ColorDto;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "ChartItemDto881")
public class ChartItemDto {
    public String label;
    public ColorDto color;
    public String data;
}
