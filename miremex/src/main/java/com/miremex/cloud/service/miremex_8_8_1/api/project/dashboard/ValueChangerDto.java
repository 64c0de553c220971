/*
 * Base for input widgets that adds data and description strings. No type value selects it
 * directly.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "ValueChangerDto881")
public class ValueChangerDto extends WidgetDto {
    public String data;
    public String description;
}
