/*
 * Histogram chart with PDF, CDF, mean and percentile flags, a bar layout and low and high bounds.
 * It declares its own bar fields instead of extending BarChartDto.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "HistogramDto881")
public class HistogramDto extends ChartDto {
    public boolean showPdf;
    public boolean showCdf;
    public boolean showMean;
    public String barsDirection;
    public double barsRelativeWidth;
    public boolean calculatePercentiles;
    public double low;
    public double high;
}
