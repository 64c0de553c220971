/*
 * Turns a model element chosen as a run-configuration output into a WidgetDto for a cloud
 * dashboard, built through WidgetFactory. createCloudOutputWidget dispatches on the runtime type
 * of the referenced element. Plain data outputs get fixed display defaults and a single chart item
 * named after the output. Chart elements map each of their expressions to a chart item, parse
 * scale and time-window expressions with fallbacks, and convert packed ARGB colours. The class
 * keeps no state besides static constants and a lazily created shared instance.
 */
package com.miremex.actions.cloud;

import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.ChartItemDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.ColorMappingDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.WidgetDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.data.ColorDto;
import com.miremex.cloud.service.miremex_8_8_1.api.utils.WidgetFactory;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationOutput;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractOrdinaryChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractPlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Plot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.ShowTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DoubleCompareTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ITitledExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.InterpolationEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMHistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.DirectionEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.Statistics;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.cloud.RunConfigurationUtils;
import com.miremex.util.CollectionUtils;
import com.miremex.util.EnumMapper;

import java.util.List;
import java.util.OptionalDouble;

public class CloudDashboardWidgetFactory {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static CloudDashboardWidgetFactory instance;
	/**
	 * Colour given to every single-item widget built by singleChartItem, since those outputs carry
	 * no colour of their own.
	 */
	private static final ColorDto defaultColor = new ColorDto(0, 50, 100);
	/**
	 * Turns a comparison type into the operator symbol written to ColorMappingDto.operator, for
	 * example LESS_OR_EQUALS to "<=".
	 */
	private static final EnumMapper<String> compareOperators = new EnumMapper<>(new Object[][]{
	        {DoubleCompareTypeEnum.GREATER, ">"}, {DoubleCompareTypeEnum.GREATER_OR_EQUALS, ">="},
	        {DoubleCompareTypeEnum.LESS, "<"}, {DoubleCompareTypeEnum.LESS_OR_EQUALS, "<="},
	        {DoubleCompareTypeEnum.EQUALS, "=="}, {DoubleCompareTypeEnum.NOT_EQUALS, "!="},
    });

	private CloudDashboardWidgetFactory() {
	}

	public static CloudDashboardWidgetFactory getInstance() {
		if (instance == null) {
			instance = new CloudDashboardWidgetFactory();
		}
		return instance;
	}

	/**
	 * The instanceof checks run top to bottom and the first match wins, so any element type that
	 * matches two branches takes the earlier one. Scalar outputs, files, data sets, statistics and
	 * histogram data use fixed settings. Chart types are handed to the helpers below. Any other
	 * type throws IllegalArgumentException.
	 */
	public WidgetDto createCloudOutputWidget(OMRunConfigurationOutput cloudOutput) {
		IOutput output = cloudOutput.getOutputReference().getElement();
		if (output instanceof OMOutput) {
			return WidgetFactory.createScalar(cloudOutput.getName(), "3", "3");
		} else if (output instanceof OMResource) {
			return WidgetFactory.createOutputFile(cloudOutput.getName());
		} else if (output instanceof DataSet) {
			ChartItemDto chartItem = singleChartItem(cloudOutput.getName());
			// A data set is drawn as one linear line, with auto scale on both axes and 0 and 1
			// passed as the bound values.
			return WidgetFactory.createPlot(cloudOutput.getName(), gridWidth(1), "3", ScaleTypeEnum.AUTO.toString(), 0.,
			        1., ScaleTypeEnum.AUTO.toString(), 0., 1., InterpolationEnum.LINEAR.toString(), chartItem);
		} else if (output instanceof Statistics) {
			return WidgetFactory.createStatistics(cloudOutput.getName());
		} else if (output instanceof HistogramData) {
			HistogramData histogramData = (HistogramData) output;
			// For histogram data the three flags that histogramWidget fills from PDF, CDF and mean
			// visibility are all true, and the bars point up at relative width 0.8. Percentile
			// settings come from the data element.
			return WidgetFactory.createHistogram(cloudOutput.getName(), gridWidth(1), "3", true, true, true,
			        DirectionEnum.UP.toString(), .8,
			        histogramData.isCalculatePercentiles(), histogramData.getLowPercent(),
					histogramData.getHighPercent(), singleChartItem(cloudOutput.getName()));
		} else if (output instanceof Histogram2DData) {
			Histogram2DData histogram2DData = (Histogram2DData) output;
			// Histogram2DData always shows envelopes, passing the data element's own envelope
			// values.
			return WidgetFactory.createHistogram2D(cloudOutput.getName(), gridWidth(1), "3",
			        ShowTypeEnum.SHOW_ENVELOPES.toString(),
			        histogram2DData.getEnvelopes(), singleChartItem(cloudOutput.getName()));
		} else if (output instanceof AbstractOrdinaryChart) {
			return ordinaryChartWidget(cloudOutput, (AbstractOrdinaryChart) output);
		} else if (output instanceof AbstractPlot) {
			return plotWidget(cloudOutput, (AbstractPlot) output);
		} else if (output instanceof TimeStackChart) {
			return timeStackChartWidget(cloudOutput, (TimeStackChart) output);
		} else if (output instanceof TimeColorChart) {
			return timeColorChartWidget(cloudOutput, (TimeColorChart) output);
		}  else if (output instanceof Histogram) {
            return histogramWidget(cloudOutput, (Histogram) output);
        } else if (output instanceof Histogram2D) {
            return histogram2DWidget(cloudOutput, (Histogram2D) output);
        } else {
			throw new IllegalArgumentException();
		}
	}

    private WidgetDto histogram2DWidget(OMRunConfigurationOutput cloudOutput, Histogram2D histogram2D) {
        ChartItemDto[] items = chartItems(cloudOutput, histogram2D.getHistogramDataExpressions());
        // The 25th, 50th and 75th percentiles are sent for every 2D histogram chart, whatever its
        // own settings.
        double[] percentiles = new double[] {.25, .5, .75};
        return WidgetFactory.createHistogram2D(cloudOutput.getName(), gridWidth(items.length), "3",
                histogram2D.getShowType().toString(), percentiles, items);
    }

    /**
     * One chart item gives "6". Any other count, including zero, gives "12"; three items, for
     * example, give "12".
     */
    private String gridWidth(int charts) {
	    return charts == 1 ? "6" : "12";
    }

    private WidgetDto histogramWidget(OMRunConfigurationOutput cloudOutput, Histogram histogram) {
        ChartItemDto[] items = chartItems(cloudOutput, histogram.getHistogramDataExpressions());
        // Percentile calculation is passed as false, and the same value 10 fills both the low and
        // high percent arguments.
        double tmp = 10;
        return WidgetFactory.createHistogram(cloudOutput.getName(), gridWidth(items.length), "3",
                histogram.isShowPDF(), histogram.isShowCDF(), histogram.isShowMean(),
                histogram.getBars().getDirection().toString(), histogram.getBars().getRelativeWidth(), false, tmp, tmp,
                items);
    }

    private WidgetDto timeStackChartWidget(OMRunConfigurationOutput cloudOutput, TimeStackChart chart) {
		ChartItemDto[] items = chartItems(cloudOutput, chart.getDatasetExpressions());
		// The vertical lower bound is always "0", and only the upper bound comes from the chart. A
		// FIXED scale whose upper expression does not parse falls back to AUTO with 0 to 1.
		ScaleSettings scale = parseScale(chart.getVerScaleType(), "0", chart.getVerScaleToExpression());
		// A time-window expression that is not a plain number gives a window of 100.
		double timeWindow = parseDoubleOrDefault(chart.getTimeWindowExpression(), 100);
		return WidgetFactory.createTimeStackChart(cloudOutput.getName(), gridWidth(items.length), "3", scale.scaleType,
		        scale.min, scale.max, InterpolationEnum.LINEAR.toString(), chart.getLabelFormat().toString(), timeWindow,
		        chart.getTimeWindowUnits().toString(), items);
	}

	private WidgetDto timeColorChartWidget(OMRunConfigurationOutput cloudOutput, TimeColorChart chart) {
		ChartItemDto[] items = chartItems(cloudOutput, chart.getDatasetExpressions());
		List<OMColorMapping> colorMappings = chart.getColorConditionExpressions();
		// Whether titles are unique decides how ModelUtilities names each mapping's data series,
		// using the same rule as chartItems.
		boolean distinctNames = CollectionUtils.isDistinct(colorMappings, OMColorMapping::getTitle);
		ColorMappingDto[] coloring = new ColorMappingDto[colorMappings.size()];
		for (int i = 0; i < colorMappings.size(); i++) {
			OMColorMapping colorMapping = colorMappings.get(i);
			// A numeric expression code such as "5" makes the mapping compare against the constant
			// 5.0. Any other code is treated as a data series, referenced by its generated output
			// name.
			Double val = RunConfigurationUtils.tryParseDouble(colorMapping.getExpression().getCode());
			coloring[i] = val == null ?
			        colorMappingByData(ModelUtilities.getChartItemCloudOutputName(cloudOutput, colorMapping,
			                distinctNames, i), colorMapping) :
			        colorMappingByValue(val, colorMapping);
		}

		double timeWindow = parseDoubleOrDefault(chart.getTimeWindowExpression(), 100);
		return WidgetFactory.createTimeColorChart(cloudOutput.getName(), gridWidth(items.length), "3",
				chart.getBars().getDirection().toString(), chart.getBars().getRelativeWidth(),
				toColorDto(chart.getDefaultColor()), chart.getLabelFormat().toString(), timeWindow,
				chart.getTimeWindowUnits().toString(),
		        coloring, items);
	}

	/**
	 * Fills value, so the dashboard compares the series against a constant.
	 */
	private ColorMappingDto colorMappingByValue(Double val, OMColorMapping colorMapping) {
        ColorMappingDto colorMappingDto = new ColorMappingDto();
		colorMappingDto.value = val;
		colorMappingDto.label = colorMapping.getTitle();
		colorMappingDto.color = toColorDto(colorMapping.getColor());
		colorMappingDto.operator = compareOperators.get(colorMapping.getCompareType());
        return colorMappingDto;
    }

	/**
	 * Fills data instead of value, so the comparison is against another series.
	 */
	private ColorMappingDto colorMappingByData(String chartItemCloudOutputName, OMColorMapping colorMapping) {
        ColorMappingDto colorMappingDto = new ColorMappingDto();
		colorMappingDto.data = chartItemCloudOutputName;
		colorMappingDto.label = colorMapping.getTitle();
		colorMappingDto.color = toColorDto(colorMapping.getColor());
		colorMappingDto.operator = compareOperators.get(colorMapping.getCompareType());
        return colorMappingDto;
    }

	// Splits a packed ARGB value into its red, green, blue and alpha components
	private ColorDto toColorDto(Integer color) {
		// A null colour becomes all-zero components, including alpha, so it is fully transparent.
		if (color == null) {
			return new ColorDto(0, 0, 0, 0);
		} else {
			// Each byte is shifted down and masked with 255, which also handles negative ints when
			// alpha is 128 or more. Example: 0xFF336699 gives red 51, green 102, blue 153 and
			// alpha 255.
			return new ColorDto((color >> 16) & ((1 << 8) - 1), (color >> 8) & ((1 << 8) - 1),
			        (color >> 0) & ((1 << 8) - 1), (color >> 24) & ((1 << 8) - 1));
		}
	}

	/**
	 * Only FIXED reads the from and to expressions, and both must parse or the scale becomes AUTO.
	 * Every other case returns bounds of 0 and 1. Example: FIXED with "0" and "abc" returns AUTO,
	 * 0, 1.
	 */
	private static ScaleSettings parseScale(ScaleTypeEnum scaleType, String from, String to) {
		double f = 0;
		double t = 1;
		// The switch has no default, so every type other than FIXED passes through unchanged.
		switch (scaleType) {
		case FIXED:
			OptionalDouble fd = RunConfigurationUtils.parseDouble(from);
			OptionalDouble td = RunConfigurationUtils.parseDouble(to);
			if (fd.isPresent() && td.isPresent()) {
				f = fd.getAsDouble();
				t = td.getAsDouble();
			} else {
				scaleType = ScaleTypeEnum.AUTO;
			}
		}
		return new ScaleSettings(scaleType.toString(), f, t);
	}

	/**
	 * Both plot kinds share the vertical-scale parsing. Only Plot adds a horizontal scale, and
	 * only TimePlot adds a time window that defaults to 100. Any other AbstractPlot subtype
	 * throws.
	 */
	private WidgetDto plotWidget(OMRunConfigurationOutput cloudOutput, AbstractPlot plot) {
		ChartItemDto[] items = chartItems(cloudOutput, plot.getDatasetExpressions());
		String ww = gridWidth(items.length);
		ScaleSettings vs = parseScale(plot.getVerScaleType(), plot.getVerScaleFromExpression(),
		        plot.getVerScaleToExpression());
		if (plot instanceof Plot) {
			Plot p = (Plot) plot;
			ScaleSettings hs = parseScale(p.getHorScaleType(), p.getHorScaleFromExpression(),
			        p.getHorScaleToExpression());
			return WidgetFactory.createPlot(cloudOutput.getName(), ww, "3", vs.scaleType, vs.min, vs.max, hs.scaleType,
			        hs.min, hs.max, p.getInterpolation().toString(), items);
		} else if (plot instanceof TimePlot) {
			TimePlot p = (TimePlot) plot;
			double timeWindow = parseDoubleOrDefault(p.getTimeWindowExpression(), 100);
			return WidgetFactory.createTimePlot(cloudOutput.getName(), ww, "3", vs.scaleType, vs.min, vs.max,
			        p.getInterpolation().toString(), p.getLabelFormat().toString(), timeWindow,
					p.getTimeWindowUnits().toString(), p.isFillAreaUnderLine(), items);
		} else {
			throw new IllegalArgumentException();
		}
	}

	private double parseDoubleOrDefault(String s, double defaultValue) {
		// tryParseDouble reports a failed parse as null, which is replaced by the default.
		Double d = RunConfigurationUtils.tryParseDouble(s);
		return d == null ? defaultValue : d;
	}

	/**
	 * Bar and stack charts pass bar direction and relative width, while pie charts pass only their
	 * items. Any other subtype throws.
	 */
	private WidgetDto ordinaryChartWidget(OMRunConfigurationOutput cloudOutput, AbstractOrdinaryChart output) {
	    ChartItemDto[] items = chartItems(cloudOutput, output.getDataItems());
	    String width = gridWidth(items.length);
		if (output instanceof BarChart) {
			BarChart p = (BarChart) output;
			return WidgetFactory.createBarChart(cloudOutput.getName(), width, "3",
					p.getBars().getDirection().toString(), p.getBars().getRelativeWidth(), items);
		} else if (output instanceof PieChart) {
			return WidgetFactory.createPieChart(cloudOutput.getName(), width, "3", items);
		} else if (output instanceof StackChart) {
			StackChart p = (StackChart) output;
			return WidgetFactory.createStackChart(cloudOutput.getName(), width, "3",
					p.getBars().getDirection().toString(), p.getBars().getRelativeWidth(), items);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds one item per expression, in list order. Data names come from ModelUtilities using the
	 * title-uniqueness flag and the index, so equal titles can still be told apart. Labels are the
	 * titles, and colours come from expressionColor. An empty list gives an empty array.
	 */
	private ChartItemDto[] chartItems(OMRunConfigurationOutput cloudOutput, List<? extends ITitledExpression> datasetExpressions) {
		boolean namesAreDistinct = CollectionUtils.isDistinct(datasetExpressions, ITitledExpression::getTitle);
		ChartItemDto[] items = new ChartItemDto[datasetExpressions.size()];
		for (int i = 0; i < datasetExpressions.size(); i++) {
			items[i] = chartItem(ModelUtilities.getChartItemCloudOutputName(cloudOutput, datasetExpressions.get(i),
			        namesAreDistinct, i),
			        datasetExpressions.get(i).getTitle(), expressionColor(datasetExpressions.get(i)));
		}
		return items;
	}

	private int expressionColor(ITitledExpression expression) {
		// Coloured expressions use their own colour and histogram expressions their PDF colour.
		// Any other expression type throws, which aborts the whole widget.
		if (expression instanceof OMColoredExpression) {
			return ((OMColoredExpression) expression).getColor();
		} else if (expression instanceof OMHistogramExpression) {
			return ((OMHistogramExpression) expression).getColorPDF();
		} else {
			throw new IllegalArgumentException();
		}
	}

	private ChartItemDto singleChartItem(String name) {
		ChartItemDto chartItem = new ChartItemDto();
		// The output name serves as both the data reference and the visible label.
		chartItem.data = name;
		chartItem.label = name;
		chartItem.color = defaultColor;
		return chartItem;
	}

	private ChartItemDto chartItem(String data, String label, int color) {
		ChartItemDto chartItem = new ChartItemDto();
		chartItem.data = data;
		chartItem.label = label;
		// Uses the same byte split as toColorDto, but on a primitive int, so there is no null
		// case.
		chartItem.color = new ColorDto((color >> 16) & ((1 << 8) - 1), (color >> 8) & ((1 << 8) - 1),
		        (color >> 0) & ((1 << 8) - 1), (color >> 24) & ((1 << 8) - 1));
		return chartItem;
	}

	/**
	 * Carries parseScale's result: the scale type name, possibly changed to AUTO, and its lower
	 * and upper bounds.
	 */
	private static class ScaleSettings {
		public final String scaleType;
		public final double min;
		public final double max;

		private ScaleSettings(String scaleType, double min, double max) {
			this.scaleType = scaleType;
			this.min = min;
			this.max = max;
		}
	}
}
