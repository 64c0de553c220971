/*
 * Separator widget with no fields beyond width, height and visible.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "SeparatorDto881")
public class SeparatorDto extends WidgetDto {
}
