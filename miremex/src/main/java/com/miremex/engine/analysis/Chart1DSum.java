/*
 * Extends the single-value chart with a running total and each item's share of it. The shares are
 * kept in a percentages list that runs parallel to items. Entries start at zero and are filled by
 * updatePercentages, which also rewrites the legend titles with each value and its percent.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents chart with one dimension data items and one value dimension with
 * ability to interpret total of all values.
 *
 */
abstract public class Chart1DSum extends Chart1D {
	private static final long serialVersionUID = 779053203586275851L;

	/**
	 * Holds the sum of all item values from the last updatePercentages.
	 */
	protected double totalSum;
	/** Share of each item value in the total sum */
	protected List<Double> percentages = new ArrayList<Double>();

	public Chart1DSum(Presentable owner, boolean visible, double x1, double y1, double x2, double y2, Color background, Color frame,
			double paddingLeft, double paddingTop, double paddingRight, double paddingBottom, Color titleColor, Color axesColor, Color textColor,
			double displayInterval, Direction legendDirection, List<DataItem> items, List<String> titles, List<Color> colors) {
		super(owner, visible, x1, y1, x2, y2, background, frame, paddingLeft, paddingTop, paddingRight, paddingBottom, titleColor, axesColor,
			textColor, displayInterval, legendDirection, items, titles, colors);
		initState();
	}

	/**
	 * @param item
	 * @return removed item index
	 */
	@Override
	protected int removeFromLists(ChartItem item) {
		int i = super.removeFromLists(item);
		if (i >= 0) {
			// Removes the share at the same index so percentages stays aligned with items.
			percentages.remove(i);
		}
		return i;
	}

	@Override
	public void addDataItem(DataItem item, String title, Color color) {
		super.addDataItem(item, title, color);
		// create percentage holder
		percentages.add(0.);

		refreshIfNotRunning();
	}

	private void initState() {
		for (int i = 0; i < items.size(); i++) {
			// Every share starts at zero until updatePercentages runs. Legend titles get the
			// provisional " (100.0%)" suffix.
			percentages.add(0.);
		}

		if (settings.legendPosition != NONE) {
			for (int i = 0; i < items.size(); i++) {
				setItemTitle(i, getItemTitle(i) + " (100.0%)");
			}
		}
	}

	/**
	 * Update percentage table and values that are shown aside bars/slices
	 */
	protected void updatePercentages() {
		// Works in two passes. The first resets each title to "title: value" and accumulates the
		// total. The second needs that finished total to compute each share.
		totalSum = 0.;
		for (int i = 0; i < items.size(); i++) {
			double value = items.get(i).getValue();
			if (settings.legendPosition != NONE) {
				setItemTitle(i, titles.get(i) + ": " + Utilities.format(value));
			}

			totalSum += value;
		}
		for (int i = 0; i < items.size(); i++) {
			if (totalSum > 0) {
				// A share is stored as a fraction. For values 1 and 3 the total is 4, so the
				// shares are 0.25 and 0.75 and the titles show 25 and 75 percent via
				// DECIMAL_FORMAT.
				percentages.set(i, items.get(i).getValue() / totalSum);
				if (settings.legendPosition != NONE) {
					setItemTitle(i, getItemTitle(i) + " (" + DECIMAL_FORMAT.format(100 * percentages.get(i)) + "%)");
				}
			} else {
				// A total of zero or less sets every share to zero and adds no percent suffix to
				// any title.
				percentages.set(i, 0.);
			}
		}
	}

	// dashboards/SVG related stuff below

	@Override
	protected List<List<Object>> getDataTable() {
		List<List<Object>> table = new ArrayList<List<Object>>();
		for (int i = 0; i < items.size(); i++) {
			List<Object> row = new ArrayList<Object>();
			row.add(titles.get(i));
			row.add(items.get(i).getValue());
			row.add(percentages.get(i));
			table.add(row);
		}
		return table;
	}

}
