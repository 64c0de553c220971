/*
 * Date picker widget that differs from EditBoxDto only by its type tag.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "DatePickerDto881")
public class DatePickerDto extends ValueChangerDto {
}
