/*
 * Two-dimensional histogram chart that adds a show type string and an array of envelope values.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "Histogram2DDto881")
public class Histogram2DDto extends ChartDto {
    public String showType;
    public double[] envelopes;
}
