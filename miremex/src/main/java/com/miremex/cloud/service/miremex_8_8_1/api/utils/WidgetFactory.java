/*
 * Builds dashboard widget DTOs through static factory methods, each creating a fresh instance,
 * copying its arguments into public fields and returning it, with no state kept between calls.
 * Input widgets bind to a data name plus a description, and output widgets carry a name with
 * string width and height. Arrays and varargs are stored by reference, not copied, so later
 * changes by the caller show through. Only combo boxes and radio buttons check their arguments,
 * through one shared length check that runs before anything is built.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.utils;

import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.BarChartDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.ChartItemDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.CheckBoxDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.ColorMappingDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.ComboBoxDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.DatePickerDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.EditBoxDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.FileChooserDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.Histogram2DDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.HistogramDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.LabelDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.OutputFileDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.PieChartDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.PlotDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.RadioButtonDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.RangeDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.SectionDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.SeparatorDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.SliderDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.StackChartDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.TimeColorChartDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.TimePlotDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.TimeStackChartDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.WidgetDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.data.ColorDto;

public class WidgetFactory {

  /**
   * Throws so the class cannot be instantiated even through reflection that bypasses private
   * access; every member is static.
   */
  private WidgetFactory() {
    throw new UnsupportedOperationException("Utility class");
  }

  /**
   * The separator takes no arguments, and each call returns a new instance.
   */
  public static SeparatorDto createSeparator() {
    return new SeparatorDto();
  }

  /**
   * Only the name is set, and the other SectionDto fields keep their defaults.
   */
  public static SectionDto createSection(String name) {
    SectionDto result = new SectionDto();
    result.name = name;
    return result;
  }

  /**
   * Binds the edit box to the given data name and description; any other fields keep their
   * defaults.
   */
  public static EditBoxDto createEditBox(String data, String description) {
    EditBoxDto result = new EditBoxDto();
    result.data = data;
    result.description = description;
    return result;
  }

  public static CheckBoxDto createCheckBox(String data, String description) {
    CheckBoxDto result = new CheckBoxDto();
    result.data = data;
    result.description = description;
    return result;
  }

  /**
   * min and max are stored as passed and are not compared or reordered, so min 10 with max 0
   * reaches the DTO unchanged.
   */
  public static SliderDto createSlider(String data, String description, double min, double max) {
    SliderDto result = new SliderDto();
    result.data = data;
    result.description = description;
    result.min = min;
    result.max = max;
    return result;
  }

  /**
   * labels and values must have the same nonzero length. They are checked first, so a bad pair
   * throws before any DTO exists, and both arrays are then stored by reference.
   */
  public static ComboBoxDto createComboBox(String data, String description, String[] labels, String[] values) {
    validateItems(labels, values);
    ComboBoxDto result = new ComboBoxDto();
    result.data = data;
    result.description = description;
    result.labels = labels;
    result.values = values;
    return result;
  }

  /**
   * Same contract as createComboBox, using the same validateItems check.
   */
  public static RadioButtonDto createRadioButton(String data, String description, String[] labels, String[] values) {
    validateItems(labels, values);
    RadioButtonDto result = new RadioButtonDto();
    result.data = data;
    result.description = description;
    result.labels = labels;
    result.values = values;
    return result;
  }

  /**
   * Throws IllegalArgumentException when labels is empty or the lengths differ; for example, 2
   * labels and 3 values give "Invalid lengths of labels (2) and values (3)", while 1 and 1 pass. A
   * null array fails with NullPointerException at the length read instead.
   */
  private static void validateItems(String[] labels, String[] values) {
    if (labels.length == 0 || values.length != labels.length) {
      throw new IllegalArgumentException(
          String.format("Invalid lengths of labels (%d) and values (%d)", labels.length, values.length));
    }
  }

  public static DatePickerDto createDatePicker(String data, String description) {
    DatePickerDto result = new DatePickerDto();
    result.data = data;
    result.description = description;
    return result;
  }

  /**
   * The first argument becomes the data binding, as with the other input widgets.
   */
  public static FileChooserDto createFileChooser(String date, String description) {
    FileChooserDto result = new FileChooserDto();
    result.data = date;
    result.description = description;
    return result;
  }

  /**
   * Layout sizes are strings because the DTO width and height fields take strings. CHART_WIDTH is
   * half of FULL_WIDTH, and the 3-by-3 scalar size is used by createStatistics and
   * createOutputFile.
   */
  public static final String SCALAR_WIDTH = "3";
  public static final String SCALAR_HEIGHT = "3";
  public static final String FULL_WIDTH = "12";
  public static final String CHART_WIDTH = "6";
  public static final String CHART_HEIGHT = "3";

  /**
   * The same string goes into both data and name, so data "speed" yields a label with name
   * "speed".
   */
  public static LabelDto createScalar(String data, String width, String height) {
    LabelDto result = new LabelDto();
    result.data = data;
    result.name = data;
    result.width = width;
    result.height = height;
    return result;
  }

  /**
   * Shortcut for a scalar label of SCALAR_WIDTH by SCALAR_HEIGHT, both "3".
   */
  public static LabelDto createStatistics(String data) {
    return createScalar(data, SCALAR_WIDTH, SCALAR_HEIGHT);
  }

  /**
   * items is the varargs array itself: passing an existing ChartItemDto[] stores that same array,
   * listing items builds a new one, and passing none gives an empty array, not null.
   * barsRelativeWidth is stored without any range check.
   */
  public static BarChartDto createBarChart(String name, String width, String height, String barsDirection,
      double barsRelativeWidth, ChartItemDto... items) {
    BarChartDto result = new BarChartDto();
    result.name = name;
    result.width = width;
    result.height = height;
    result.barsDirection = barsDirection;
    result.barsRelativeWidth = barsRelativeWidth;
    result.items = items;
    return result;
  }

  /**
   * Same fields and sharing rules as createBarChart, built as a StackChartDto.
   */
  public static StackChartDto createStackChart(String name, String width, String height, String barsDirection,
      double barsRelativeWidth, ChartItemDto... items) {
    StackChartDto result = new StackChartDto();
    result.name = name;
    result.width = width;
    result.height = height;
    result.barsDirection = barsDirection;
    result.barsRelativeWidth = barsRelativeWidth;
    result.items = items;
    return result;
  }

  /**
   * A pie chart has no bar direction or bar width, so only name, size and items are set.
   */
  public static PieChartDto createPieChart(String name, String width, String height, ChartItemDto... items) {
    PieChartDto result = new PieChartDto();
    result.name = name;
    result.width = width;
    result.height = height;
    result.items = items;
    return result;
  }

  /**
   * Scale type and bounds are stored per axis exactly as passed, and interpolation goes through as
   * a plain string.
   */
  public static PlotDto createPlot(String name, String width, String height, String verticalScaleType,
      double verticalScaleFrom, double verticalScaleTo, String horizontalScaleType, double horizontalScaleFrom,
      double horizontalScaleTo, String interpolation, ChartItemDto... items) {
    PlotDto result = new PlotDto();
    result.name = name;
    result.width = width;
    result.height = height;
    result.verticalScaleType = verticalScaleType;
    result.verticalScaleFrom = verticalScaleFrom;
    result.verticalScaleTo = verticalScaleTo;
    result.horizontalScaleType = horizontalScaleType;
    result.horizontalScaleFrom = horizontalScaleFrom;
    result.horizontalScaleTo = horizontalScaleTo;
    result.interpolation = interpolation;
    result.items = items;
    return result;
  }

  /**
   * Only the vertical axis has explicit bounds; the horizontal axis is described by
   * timeAxisLabelType, timeWindowSize and timeUnit. fillAreaUnderLine is set here and not by the
   * other time-based factories.
   */
  public static TimePlotDto createTimePlot(String name, String width, String height, String verticalScaleType,
      double verticalScaleFrom, double verticalScaleTo, String interpolation, String timeAxisLabelType,
      double timeWindowSize, String timeUnit, boolean fillAreaUnderLine, ChartItemDto... items) {
    TimePlotDto result = new TimePlotDto();
    result.name = name;
    result.width = width;
    result.height = height;
    result.verticalScaleType = verticalScaleType;
    result.verticalScaleFrom = verticalScaleFrom;
    result.verticalScaleTo = verticalScaleTo;
    result.interpolation = interpolation;
    result.timeAxisLabelType = timeAxisLabelType;
    result.timeWindowSize = timeWindowSize;
    result.timeUnit = timeUnit;
    result.fillAreaUnderLine = fillAreaUnderLine;
    result.items = items;
    return result;
  }

  /**
   * Same time-axis and vertical-scale fields as createTimePlot, without fillAreaUnderLine.
   */
  public static TimeStackChartDto createTimeStackChart(String name, String width, String height,
      String verticalScaleType, double verticalScaleFrom, double verticalScaleTo, String interpolation,
      String timeAxisLabelType, double timeWindowSize, String timeUnit, ChartItemDto... items) {
    TimeStackChartDto result = new TimeStackChartDto();
    result.name = name;
    result.width = width;
    result.height = height;
    result.verticalScaleType = verticalScaleType;
    result.verticalScaleType = verticalScaleType;
    result.verticalScaleFrom = verticalScaleFrom;
    result.verticalScaleTo = verticalScaleTo;
    result.interpolation = interpolation;
    result.timeAxisLabelType = timeAxisLabelType;
    result.timeWindowSize = timeWindowSize;
    result.timeUnit = timeUnit;
    result.items = items;
    return result;
  }

  /**
   * Combines bar settings with a time axis. defaultColor and the mappings array are stored by
   * reference, and mappings is a plain array parameter so it can precede the varargs items.
   */
  public static TimeColorChartDto createTimeColorChart(String name, String width, String height, String barsDirection,
      double barsRelativeWidth, ColorDto defaultColor, String timeAxisLabelType, double timeWindowSize, String timeUnit,
      ColorMappingDto[] mappings, ChartItemDto... items) {
    TimeColorChartDto result = new TimeColorChartDto();
    result.name = name;
    result.width = width;
    result.height = height;
    result.barsDirection = barsDirection;
    result.barsRelativeWidth = barsRelativeWidth;
    result.defaultColor = defaultColor;
    result.timeAxisLabelType = timeAxisLabelType;
    result.timeWindowSize = timeWindowSize;
    result.timeUnit = timeUnit;
    result.mappings = mappings;
    result.items = items;
    return result;
  }

  /**
   * low and high are stored as passed, next to the display flags for PDF, CDF, mean and
   * percentiles; the factory computes nothing itself.
   */
  public static HistogramDto createHistogram(String name, String width, String height, boolean showPdf,
      boolean showCdf, boolean showMean, String barsDirection, double barsRelativeWidth, boolean calculatePercentiles,
      double low, double high, ChartItemDto... items) {
    HistogramDto result = new HistogramDto();
    result.name = name;
    result.width = width;
    result.height = height;
    result.showPdf = showPdf;
    result.showCdf = showCdf;
    result.showMean = showMean;
    result.barsDirection = barsDirection;
    result.barsRelativeWidth = barsRelativeWidth;
    result.calculatePercentiles = calculatePercentiles;
    result.low = low;
    result.high = high;
    result.items = items;
    return result;
  }

  /**
   * The envelopes array is stored by reference alongside showType.
   */
  public static Histogram2DDto createHistogram2D(String name, String width, String height, String showType,
      double[] envelopes, ChartItemDto... items) {
    Histogram2DDto result = new Histogram2DDto();
    result.name = name;
    result.width = width;
    result.height = height;
    result.showType = showType;
    result.envelopes = envelopes;
    result.items = items;
    return result;
  }

  /**
   * The declared return type is WidgetDto, so callers that need RangeDto fields must cast; only
   * data and description are set.
   */
  public static WidgetDto createRange(String data, String description) {
    RangeDto range = new RangeDto();
    range.data = data;
    range.description = description;
    return range;
  }

  /**
   * Sized like a scalar label, 3 by 3, and like createScalar uses the data name as its name; the
   * declared return type is WidgetDto.
   */
  public static WidgetDto createOutputFile(String data){
    OutputFileDto outputFile = new OutputFileDto();
    outputFile.data = data;
    outputFile.name = data;
    outputFile.width = SCALAR_WIDTH;
    outputFile.height = SCALAR_HEIGHT;
    return outputFile;
  }
}
