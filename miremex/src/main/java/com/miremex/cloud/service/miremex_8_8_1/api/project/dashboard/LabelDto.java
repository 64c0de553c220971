/*
 * Label widget with its own data and name strings, extending WidgetDto directly.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "LabelDto881")
public class LabelDto extends WidgetDto {
    public String data;
    public String name;
}
