/*
 * Base class for charts whose items are DataSet series of X/Y points. Each series has an SVG
 * synchronization handler, held in a list that runs parallel to items. Constructing, adding and
 * removing sets keeps those handlers in step, and addDataSvgAttributes joins their output for
 * export. The two data-table methods merge all series onto a shared X column, fill gaps by linear
 * interpolation, and stop after 1000 rows.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represents chart with two dimension data items and two value dimensions.
 *
 */
abstract public class Chart2D extends Chart<DataSet> {
	private static final long serialVersionUID = -7470567390314284417L;

	/**
	 * Holds one handler per data set, at the same index as items. Removal disposes the handler.
	 */
	private List<DataSet.SvgSynchronizationHandler> svgSyncHandlers = new ArrayList<DataSet.SvgSynchronizationHandler>();

	public Chart2D( Presentable owner, boolean visible, double x1, double y1, double x2, double y2, Color background, Color frame,
		double paddingLeft, double paddingTop, double paddingRight, double paddingBottom, Color titleColor, Color axesColor, Color textColor,
		double displayInterval, Direction legendDirection, ScaleType scaleTypeY, double fixedMinimumY, double fixedMaximumY,
		GridPosition axisVisibilityX, GridPosition axisVisibilityY, Color gridColor, Color gridTextColor,
		List<DataSet> items, List<String> titles) {
		super(owner, visible, x1, y1, x2, y2, background, frame, paddingLeft, paddingTop, paddingRight, paddingBottom, titleColor, axesColor,
			textColor, displayInterval, legendDirection, titles);

		settings.scaleTypeY = scaleTypeY;
		settings.fixedMinimumY = fixedMinimumY;
		settings.fixedMaximumY = fixedMaximumY;
		settings.gridPosition = axisVisibilityX;
		settings.gridPositionY = axisVisibilityY;
		settings.gridLineColor = gridColor;
		settings.gridTextColor = gridTextColor;
		// When items is null, titles must have size zero, or initSyncHandlers throws
		// TITLES_SIZE_MISMATCH.
		if (items == null) {
			this.items = new ArrayList<DataSet>();
		} else {
			this.items = items;
		}
		initSyncHandlers();
	}

	/**
	 * Adds new data set to the chart.
	 *
	 * @param item new data set item
	 * @param title title of this data set
	 */
	protected void addDataSet(DataSet item, String title) {
		items.add(item);
		titles.add(title);
		addItemTitle(title);
		markDirty(PresentationUtils.DIRTY_CONTENT);
		// The handler is added last so that it sits at the same index as the new set.
		svgSyncHandlers.add(item.createSvgSyncHandler());
	}

	@MireMexInternalAPI
	@Override
	protected int removeFromLists(ChartItem item) {
		int i = super.removeFromLists(item);
		if (i != -1) {
			// The handler is disposed as it is removed, so its index stays matched to items.
			svgSyncHandlers.remove(i).dispose();
		}
		return i;
	}

	/**
	 * Creates one handler per set, rejecting null sets before it checks the title count. It then
	 * adds one legend entry per title.
	 */
	private void initSyncHandlers() {
		for (DataSet set : items) {
			if (set == null) {
				throw ExceptionFactory.createError(owner, ErrorMessages.NULL_DATA_SET);
			}
			svgSyncHandlers.add(set.createSvgSyncHandler());
		}
		if (titles.size() != items.size()) {
			throw ExceptionFactory.createError(owner, ErrorMessages.TITLES_SIZE_MISMATCH);
		}
		for (int i = 0; i < items.size(); i++) {
			addItemTitle(titles.get(i));
		}
	}

	/**
	 * Returns serialized string with chart data table, that typically
	 * represents X values in the first column, and line items in the rest
	 * columns with Y values of each item.
	 *
	 * @return serialized data table as string
	 */
	protected String getDataTableString() {
		// Merges the series like a k-way merge. idx[i] is the last consumed point of set i,
		// starting at -1. Each round takes the smallest next X over all sets, advances every set
		// that has a point exactly at that X, and writes one row. Rows come out in ascending X
		// only if each set's X values ascend. For example, with A = (0,0),(2,4) and B = (1,5) the
		// rows are "0: 0, blank", "1: 2 (interpolated), 5" and "2: 4, blank".
		final int MAX_ITERATIONS = 1000;
		StringBuilder sb = new StringBuilder();

		sb.append('\t');
		for (String title : titles) {
			sb.append(title).append('\t');
		}
		sb.append(ExceptionFactory.NEW_LINE);

		int[] idx = new int[items.size()]; // current indices
		Arrays.fill(idx, -1);
		double nextX = Double.POSITIVE_INFINITY;

		int n = 0;
		while (true) {
			if (n < MAX_ITERATIONS) {
				// find minimal X among all points
				boolean any = false;
				for (int i = 0; i < items.size(); i++) {
					DataSet set = items.get(i);
					// The !any test lets the first candidate replace nextX whatever it held
					// before. Later candidates replace it only if they are smaller.
					if ((set.size() > 0 && idx[i] + 1 < set.size()) && (!any || set.getX(idx[i] + 1) < nextX)) {
						nextX = set.getX(idx[i] + 1);
						any = true;
					}
				}
				if (any) {
					// move pointers
					for (int i = 0; i < items.size(); i++) {
						DataSet set = items.get(i);
						if (idx[i] + 1 < set.size() && set.getX(idx[i] + 1) == nextX) {
							idx[i]++;
						}
					}

					sb.append(Utilities.format(nextX)).append('\t');

					for (int i = 0; i < items.size(); i++) {
						DataSet set = items.get(i);
						// An empty cell means the set has no point at or before this X.
						if (idx[i] < 0) {
							sb.append('\t');
						} else if (set.getX(idx[i]) == nextX) {
							sb.append(Utilities.format(set.getY(idx[i]))).append('\t');
						} else if (idx[i] < set.size() - 1) {
							// The value is linearly interpolated between the surrounding points.
							// With (0,0) and (2,4) at X 1, w is 2, h is 4, and v = 0 + 1 * 4 / 2 =
							// 2.
							double w = set.getX(idx[i] + 1) - set.getX(idx[i]);
							double h = set.getY(idx[i] + 1) - set.getY(idx[i]);
							double v = set.getY(idx[i]) + (nextX - set.getX(idx[i])) * h / w;
							sb.append(Utilities.format(v)).append('\t');
						} else {
							sb.append('\t');
						}
					}
					sb.append(ExceptionFactory.NEW_LINE);

					n++;
					continue;
				}
			} else {
				// After MAX_ITERATIONS rows the output ends with a DATA_TRUNCATED line instead of
				// further data.
				sb.append(ErrorMessages.DATA_TRUNCATED).append(ExceptionFactory.NEW_LINE);
			}
			break;
		}
		return sb.toString();
	}

	/**
	 * Returns the chart data table: a title row followed by rows with X values
	 * and the Y values of each item.
	 */
	protected List<List<Object>> getDataTableRows() {
		// Uses the same merge as getDataTableString but keeps numbers as objects. The loop adds a
		// row before it knows whether data remains, so the last row is either empty or holds the
		// truncation message.
		List<List<Object>> table = new ArrayList<List<Object>>();

		List<Object> titleRow = new ArrayList<Object>();
		table.add(titleRow);
		titleRow.add("");
		for (String title : titles) {
			titleRow.add(title);
		}

		int[] idx = new int[items.size()]; // current indices
		Arrays.fill(idx, -1);
		double nextX = Double.POSITIVE_INFINITY;

		int n = 0;
		while (true) {
			List<Object> dataRow = new ArrayList<Object>();
			table.add(dataRow);
			if (n < 1000) {
				// find minimal X among all points
				boolean any = false;
				for (int i = 0; i < items.size(); i++) {
					DataSet set = items.get(i);
					if ((set.size() > 0 && idx[i] + 1 < set.size()) && (!any || set.getX(idx[i] + 1) < nextX)) {
						nextX = set.getX(idx[i] + 1);
						any = true;
					}
				}
				if (any) {
					// move pointers
					for (int i = 0; i < items.size(); i++) {
						DataSet set = items.get(i);
						if (idx[i] + 1 < set.size() && set.getX(idx[i] + 1) == nextX) {
							idx[i]++;
						}
					}

					dataRow.add(nextX);

					for (int i = 0; i < items.size(); i++) {
						DataSet set = items.get(i);
						if (idx[i] < 0) {
							dataRow.add("");
						} else if (set.getX(idx[i]) == nextX) {
							dataRow.add(set.getY(idx[i]));
						} else if (idx[i] < set.size() - 1) {
							double w = set.getX(idx[i] + 1) - set.getX(idx[i]);
							double h = set.getY(idx[i] + 1) - set.getY(idx[i]);
							double v = set.getY(idx[i]) + (nextX - set.getX(idx[i])) * h / w;
							dataRow.add(v);
						} else {
							dataRow.add("");
						}
					}

					n++;
					continue;
				}
			} else {
				dataRow.add(ErrorMessages.DATA_TRUNCATED);
			}
			break;
		}
		return table;
	}

	@MireMexInternalAPI
	void addSyncHandler(DataSet.SvgSynchronizationHandler handler) {
		svgSyncHandlers.add(handler);
	}

	@MireMexInternalAPI
	void loadPatterns(int itemIdx) {
		// Removes the handler at itemIdx from the list and disposes it. itemIdx must be a valid
		// index into svgSyncHandlers.
		svgSyncHandlers.remove(itemIdx).dispose();
	}

	@Override
	public void postSVGShapeSpecificAttributes(List<String> att, List<String> vals, boolean forHtml) {
		super.postSVGShapeSpecificAttributes(att, vals, forHtml);
		// Writes the scale attributes first, then both grid positions and colors, closed by the
		// "grid-completed" marker.
		addScaleSvgAttributes(att, vals);

		PresentationUtils.addAttribute(att, vals, "grid-pos-x", settings.gridPosition);
		PresentationUtils.addAttribute(att, vals, "grid-pos-y", settings.gridPositionY);
		PresentationUtils.addAttribute(att, vals, "grid-line-color", settings.gridLineColor);
		PresentationUtils.addAttribute(att, vals, "grid-text-color", settings.gridTextColor);
		PresentationUtils.addMarker(att, vals, "grid-completed");
	}

	void addScaleSvgAttributes(List<String> att, List<String> vals) {
		// The X axis is always exported as a time window, with timeWindow as its maximum. Y min
		// and max are sent only for the fixed scale.
		PresentationUtils.addAttribute(att, vals, "scale-type-x", "SCALE_TIME_WINDOW");
		PresentationUtils.addAttribute(att, vals, "scale-max-x", settings.timeWindow);
		PresentationUtils.addAttribute(att, vals, "time-window-movement-type", settings.windowMovement);
		PresentationUtils.addAttribute(att, vals, "date-format-pattern", settings.dateFormatPattern);

		PresentationUtils.addAttribute(att, vals, "scale-type-y", settings.scaleTypeY);
		if (settings.scaleTypeY == SCALE_FIXED) {
			PresentationUtils.addAttribute(att, vals, "scale-min-y", settings.fixedMinimumY);
			PresentationUtils.addAttribute(att, vals, "scale-max-y", settings.fixedMaximumY);
		}
	}

	void addDataSvgAttributes(List<String> att, List<String> vals, boolean dataMin) {
		StringBuilder data = new StringBuilder();
		for (DataSet.SvgSynchronizationHandler handler : svgSyncHandlers) {
			// Each handler receives the negation of dataMin. Their strings are joined in item
			// order, with a space after each.
			data.append(handler.pullSVGString(!dataMin));
			data.append(" ");
		}
		PresentationUtils.addAttribute(att, vals, "data", data.toString());
	} 
}
