/*
 * Range widget that inherits the data, description and layout fields and adds none.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "RangeDto881")
public class RangeDto extends ValueChangerDto {
}
