/*
 * Section widget carrying only a name besides the shared layout fields.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "SectionDto881")
public class SectionDto extends WidgetDto {
    public String name;
}
