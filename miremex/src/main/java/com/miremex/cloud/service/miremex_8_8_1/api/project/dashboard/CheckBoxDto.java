/*
 * Check box widget with only the inherited data, description and layout fields.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "CheckBoxDto881")
public class CheckBoxDto extends ValueChangerDto {
}
