/*
 * Configures a one-dimensional histogram: the value expression to sample, its title, the interval
 * count and starting interval size, a min/max range given by expressions or autodetected, and
 * whether a CDF and low/high percentiles are calculated. It extends AbstractDataElement directly,
 * so it has no axis expressions, and its chain starts after "Logging". Each setter saves the old
 * value, stores the new one and fires a property change under the field's @Property name.
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * Histogram data: the distribution of a value over intervals, with its statistics.
 */
public class HistogramData extends AbstractDataElement implements OMHistogramData {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Logging")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.HIGH_PERCENT)
	@Property("High Percent")
	private int highPercent;

	/**
	 * Stored as expression text rather than a number and edited in a code editor; it starts as "".
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("High Percent")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.INITIAL_INTERVAL_SIZE)
	@Property("Initial Interval Size")
	private String initialIntervalSize = "";

	/**
	 * Low and high percent are plain ints that start at 0. No range or order between them is
	 * enforced here, so a low of 90 and a high of 10 are stored as given.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Initial Interval Size")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.LOW_PERCENT)
	@Property("Low Percent")
	private int lowPercent;

	/**
	 * Starts at 0; the setter takes any int without checking that it is positive.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Low Percent")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.NUMBER_OF_INTERVALS)
	@Property("Number Of Intervals")
	private int numberOfIntervals;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Number Of Intervals")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.RANGE_MAX_EXPRESSION)
	@Property("Range Max Expression")
	private String rangeMaxExpression = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Range Max Expression")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.RANGE_MIN_EXPRESSION)
	@Property("Range Min Expression")
	private String rangeMinExpression = "";

	/**
	 * Title and value start as null, unlike the other string settings here, which start as empty
	 * strings.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Range Min Expression")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.TITLE)
	@Property("Title")
	private String title;

	/**
	 * Edited in a code editor, so it holds expression text, while the title above it uses a plain
	 * text editor.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Title")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.VALUE)
	@Property("Value")
	private String value;

	/**
	 * The three checkbox flags start false, and each fires its own property name when changed.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Value")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.CALCULATE_CDF)
	@Property("Calculate CDF")
	private boolean calculateCDF;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Calculate CDF")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.CALCULATE_PERCENTILES)
	@Property("Calculate Percentiles")
	private boolean calculatePercentiles;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Calculate Percentiles")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.MIN_MAX_AUTODETECT)
	@Property("Min Max Autodetect")
	private boolean minMaxAutodetect;

	public HistogramData() {
		super();
	}

	@Override
	public int getHighPercent() {
		return highPercent;
	}

	@Override
	public void setHighPercent(int highPercent) {
		int old = this.highPercent;
		this.highPercent = highPercent;
		firePropertyChange("High Percent", old, highPercent);
	}

	@Override
	public String getInitialIntervalSize() {
		return initialIntervalSize;
	}

	@Override
	public void setInitialIntervalSize(String initialIntervalSize) {
		String old = this.initialIntervalSize;
		this.initialIntervalSize = initialIntervalSize;
		firePropertyChange("Initial Interval Size", old, initialIntervalSize);
	}

	@Override
	public int getLowPercent() {
		return lowPercent;
	}

	@Override
	public void setLowPercent(int lowPercent) {
		int old = this.lowPercent;
		this.lowPercent = lowPercent;
		firePropertyChange("Low Percent", old, lowPercent);
	}

	@Override
	public int getNumberOfIntervals() {
		return numberOfIntervals;
	}

	@Override
	public void setNumberOfIntervals(int numberOfIntervals) {
		int old = this.numberOfIntervals;
		this.numberOfIntervals = numberOfIntervals;
		firePropertyChange("Number Of Intervals", old, numberOfIntervals);
	}

	@Override
	public String getRangeMaxExpression() {
		return rangeMaxExpression;
	}

	@Override
	public void setRangeMaxExpression(String rangeMaxExpression) {
		String old = this.rangeMaxExpression;
		this.rangeMaxExpression = rangeMaxExpression;
		firePropertyChange("Range Max Expression", old, rangeMaxExpression);
	}

	@Override
	public String getRangeMinExpression() {
		return rangeMinExpression;
	}

	@Override
	public void setRangeMinExpression(String rangeMinExpression) {
		String old = this.rangeMinExpression;
		this.rangeMinExpression = rangeMinExpression;
		firePropertyChange("Range Min Expression", old, rangeMinExpression);
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		String old = this.title;
		this.title = title;
		firePropertyChange("Title", old, title);
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		String old = this.value;
		this.value = value;
		firePropertyChange("Value", old, value);
	}

	@Override
	public boolean isCalculateCDF() {
		return calculateCDF;
	}

	@Override
	public void setCalculateCDF(boolean calculateCDF) {
		boolean old = this.calculateCDF;
		this.calculateCDF = calculateCDF;
		firePropertyChange("Calculate CDF", old, calculateCDF);
	}

	@Override
	public boolean isCalculatePercentiles() {
		return calculatePercentiles;
	}

	@Override
	public void setCalculatePercentiles(boolean calculatePercentiles) {
		boolean old = this.calculatePercentiles;
		this.calculatePercentiles = calculatePercentiles;
		firePropertyChange("Calculate Percentiles", old, calculatePercentiles);
	}

	@Override
	public boolean isMinMaxAutodetect() {
		return minMaxAutodetect;
	}

	@Override
	public void setMinMaxAutodetect(boolean minMaxAutodetect) {
		boolean old = this.minMaxAutodetect;
		this.minMaxAutodetect = minMaxAutodetect;
		firePropertyChange("Min Max Autodetect", old, minMaxAutodetect);
	}
}
