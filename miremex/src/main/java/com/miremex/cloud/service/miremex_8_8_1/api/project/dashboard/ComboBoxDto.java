/*
 * Value changer that offers arrays of label and value strings. Neither array is validated.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "ComboBoxDto881")
public class ComboBoxDto extends ValueChangerDto {
    public String[] labels;
    public String[] values;
}
