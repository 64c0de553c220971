package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * Histogram data: the distribution of a value over intervals, with its statistics.
 */
public class HistogramData extends AbstractDataElement implements OMHistogramData {

	private int highPercent;

	private String initialIntervalSize;

	private int lowPercent;

	private int numberOfIntervals;

	@Property("Range Max Expression")
	private String rangeMaxExpression;

	@Property("Range Min Expression")
	private String rangeMinExpression;

	private String title;

	private String value;

	private boolean calculateCDF;

	private boolean calculatePercentiles;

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
