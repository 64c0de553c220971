/*
 * Edit box widget carrying just the inherited value changer and layout fields.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "EditBoxDto881")
public class EditBoxDto extends ValueChangerDto {
}
