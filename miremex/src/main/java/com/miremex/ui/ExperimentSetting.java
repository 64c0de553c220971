package com.miremex.ui;

/**
 * One chart series asked for on an experiment wizard page: the kind of chart data, the data it shows (an
 * expression or a description) and its title.
 */
public class ExperimentSetting {

	/**
	 * The chart a series goes to: the primary one (a dataset plot) or the secondary one (a histogram).
	 */
	public enum ChartDataType {
		PRIMARY,
		SECONDARY
	}

	private final ChartDataType chartDataType;
	private final String data;
	private final String name;

	public ExperimentSetting(ChartDataType chartDataType, String data, String name) {
		this.chartDataType = chartDataType;
		this.data = data;
		this.name = name;
	}

	public ChartDataType getChartDataType() {
		return chartDataType;
	}

	public String getData() {
		return data;
	}

	public String getName() {
		return name;
	}
}
