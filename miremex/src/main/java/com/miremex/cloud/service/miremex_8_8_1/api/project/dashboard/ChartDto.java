/*
 * Shared base for chart widgets that adds a name and items. No type value selects it directly.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "ChartDto881")
public class ChartDto extends WidgetDto {
    public String name;
    public ChartItemDto[] items;
}
