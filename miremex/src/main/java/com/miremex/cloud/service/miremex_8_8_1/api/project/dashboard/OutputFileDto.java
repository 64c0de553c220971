/*
 * Output file widget with data and name strings. It has the same shape as LabelDto and is told
 * apart only by its type.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "OutputFileDto881")
public class OutputFileDto extends WidgetDto {
    public String data;
    public String name;
}
