/*
 * Abstract root of every dashboard widget. Jackson reads the "type" property of each widget object
 * and builds the subclass listed for that tag. The Schema discriminator publishes the same tags
 * for OpenAPI. Every widget inherits width, height and visible.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import io.swagger.v3.oas.annotations.media.DiscriminatorMapping;
import io.swagger.v3.oas.annotations.media.Schema;

/**
 * The tag travels as a property named type inside the widget object itself. The class is abstract
 * and no default implementation is given, so by default Jackson rejects a widget whose type is
 * missing or not listed below.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        // The intermediate classes ChartDto, ValueChangerDto and LineChartDto are not listed, so
        // no tag selects them. A new widget needs an entry both here and in the discriminator
        // mapping below, or parsing and the published schema disagree. For example,
        // {"type":"PLOT"} yields a PlotDto that carries the widget, chart, line chart and
        // horizontal scale fields.
        @JsonSubTypes.Type(value = SeparatorDto.class, name = "SEPARATOR"),
        @JsonSubTypes.Type(value = SectionDto.class, name = "SECTION"),
        @JsonSubTypes.Type(value = EditBoxDto.class, name = "EDIT_BOX"),
        @JsonSubTypes.Type(value = ComboBoxDto.class, name = "COMBO_BOX"),
        @JsonSubTypes.Type(value = CheckBoxDto.class, name = "CHECK_BOX"),
        @JsonSubTypes.Type(value = RadioButtonDto.class, name = "RADIO_BUTTON"),
        @JsonSubTypes.Type(value = SliderDto.class, name = "SLIDER"),
        @JsonSubTypes.Type(value = DatePickerDto.class, name = "DATE_PICKER"),
        @JsonSubTypes.Type(value = FileChooserDto.class, name = "FILE_CHOOSER"),
        @JsonSubTypes.Type(value = DistributionDto.class, name = "DISTRIBUTION"),
        @JsonSubTypes.Type(value = BarChartDto.class, name = "BAR_CHART"),
        @JsonSubTypes.Type(value = StackChartDto.class, name = "STACK_CHART"),
        @JsonSubTypes.Type(value = PieChartDto.class, name = "PIE_CHART"),
        @JsonSubTypes.Type(value = PlotDto.class, name = "PLOT"),
        @JsonSubTypes.Type(value = TimePlotDto.class, name = "TIME_PLOT"),
        @JsonSubTypes.Type(value = TimeStackChartDto.class, name = "TIME_STACK_CHART"),
        @JsonSubTypes.Type(value = TimeColorChartDto.class, name = "TIME_COLOR_CHART"),
        @JsonSubTypes.Type(value = HistogramDto.class, name = "HISTOGRAM"),
        @JsonSubTypes.Type(value = Histogram2DDto.class, name = "HISTOGRAM_2D"),
        @JsonSubTypes.Type(value = RangeDto.class, name = "RANGE"),
        @JsonSubTypes.Type(value = LabelDto.class, name = "LABEL"),
        @JsonSubTypes.Type(value = OutputFileDto.class, name = "OUTPUT_FILE")
})
@Schema(name = "WidgetDto881", discriminatorProperty = "type", discriminatorMapping = {
        @DiscriminatorMapping(value = "SEPARATOR", schema = SeparatorDto.class),
        @DiscriminatorMapping(value = "SECTION", schema = SectionDto.class),
        @DiscriminatorMapping(value = "EDIT_BOX", schema = EditBoxDto.class),
        @DiscriminatorMapping(value = "COMBO_BOX", schema = ComboBoxDto.class),
        @DiscriminatorMapping(value = "CHECK_BOX", schema = CheckBoxDto.class),
        @DiscriminatorMapping(value = "RADIO_BUTTON", schema = RadioButtonDto.class),
        @DiscriminatorMapping(value = "SLIDER", schema = SliderDto.class),
        @DiscriminatorMapping(value = "DATE_PICKER", schema = DatePickerDto.class),
        @DiscriminatorMapping(value = "FILE_CHOOSER", schema = FileChooserDto.class),
        @DiscriminatorMapping(value = "DISTRIBUTION", schema = DistributionDto.class),
        @DiscriminatorMapping(value = "BAR_CHART", schema = BarChartDto.class),
        @DiscriminatorMapping(value = "STACK_CHART", schema = StackChartDto.class),
        @DiscriminatorMapping(value = "PIE_CHART", schema = PieChartDto.class),
        @DiscriminatorMapping(value = "PLOT", schema = PlotDto.class),
        @DiscriminatorMapping(value = "TIME_PLOT", schema = TimePlotDto.class),
        @DiscriminatorMapping(value = "TIME_STACK_CHART", schema = TimeStackChartDto.class),
        @DiscriminatorMapping(value = "TIME_COLOR_CHART", schema = TimeColorChartDto.class),
        @DiscriminatorMapping(value = "HISTOGRAM", schema = HistogramDto.class),
        @DiscriminatorMapping(value = "HISTOGRAM_2D", schema = Histogram2DDto.class),
        @DiscriminatorMapping(value = "RANGE", schema = RangeDto.class),
        @DiscriminatorMapping(value = "LABEL", schema = LabelDto.class),
        @DiscriminatorMapping(value = "OUTPUT_FILE", schema = OutputFileDto.class)
})
public abstract class WidgetDto {
    // Width and height are kept as strings, so binding does no numeric parsing or unit check.
    public String width;
    public String height;
    // The initializer runs before any field is bound, so a widget whose JSON omits visible stays
    // true, and only an explicit false clears it.
    public boolean visible = true;
}
