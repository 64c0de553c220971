/*
 * Slider value changer with numeric min and max bounds, both 0 when absent.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "SliderDto881")
public class SliderDto extends ValueChangerDto {
    public double min;
    public double max;
}
