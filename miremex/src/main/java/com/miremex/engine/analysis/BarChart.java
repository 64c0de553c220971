/*
 * Draws a one-dimensional bar chart from a list of data items. refresh scans the items for their
 * minimum, maximum and total and rebuilds the legend titles. paintBackground then turns each value
 * into a rectangle, scaled against the range that the scale type selects. setupScale checks the
 * scale settings, which live in the shared settings object, and builds an optional Axis that both
 * refresh and painting update. A single transient rectangle is reused for every bar and is
 * recreated after deserialization.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Represents a bar chart.
 *
 * <p>
 * A bar chart presents data items as bars representing particular numeric
 * values.
 * </p>
 *
 * <ul>
 * <li>Bars can be vertical or horizontal.</li>
 * <li>Data can be displayed using the auto, fixed or 100% scales.</li>
 * <li>Bar values can be displayed on the chart's axis and/or as
 * labels next to the bars.</li>
 * </ul>
 *
 * <p>
 * The chart with fixed scale draws all bars within the predefined minimum and
 * maximum values.
 * </p>
 *
 * <p>
 * In the case of 100% scale, the chart draws bars so that the sum of all their
 * lengths is 100% of the axis length.
 * </p>
 *
 */
public class BarChart extends Chart1D {

	/**
	 * Stores the bar-specific options in the shared settings and then calls setupScale. By that
	 * point the base constructor has already checked the item, title and color lists and built the
	 * "title: value" legend entries.
	 */
	public BarChart(Presentable owner, boolean visible, double x1, double y1, double x2, double y2, Color background, Color frame,
			double paddingLeft, double paddingTop, double paddingRight, double paddingBottom, Color titleColor, Color axesColor, Color textColor,
			double displayInterval, Direction legendDirection, Direction barDirection, ScaleType scaleType, double fixedMinimum,
			double fixedMaximum, double barWidth, GridPosition axisVisibility, Color gridColor, Color valueColor,
			List<DataItem> items, List<String> titles, List<Color> colors) {
		super(owner, visible, x1, y1, x2, y2, background, frame, paddingLeft, paddingTop, paddingRight, paddingBottom, titleColor, axesColor,
			textColor, displayInterval, legendDirection, items, titles, colors);
		settings.barDirection = barDirection;
		settings.scaleType = scaleType;
		settings.scaleMinimum = fixedMinimum;
		settings.scaleMaximum = fixedMaximum;
		settings.barWidth = barWidth;
		settings.gridPosition = axisVisibility;
		settings.gridLineColor = gridColor;
		settings.gridTextColor = valueColor;
		setupScale();
	}

	@Override
	public void addDataItem(DataItem item, String title, Color color) {
		super.addDataItem(item, title, color);
		refreshIfNotRunning();
	}
	
    /**
     * Fixes the scale with the given minimum and maximum values displayed.
     *
     * @param fixedMinimum minimum value displayed on the axis
     * @param fixedMaximum maximum value displayed on the axis
     */
    public void setFixedScale(double fixedMinimum, double fixedMaximum) {
        // The new range is stored before setupScale runs. setupScale rebuilds the axis with this
        // range and throws if the range does not include zero, so a call such as 10..50 is
        // rejected.
        settings.scaleType = SCALE_FIXED;
        settings.scaleMinimum = fixedMinimum;
        settings.scaleMaximum = fixedMaximum;
        markDirty(PresentationUtils.SCALE_CHANGED);

        setupScale();
        invalidateCache();
    }

	/**
	 * Refreshes values presented on the chart and redraws it.
	 */
	@Override
	public void refresh() {
		// min and max start at zero instead of at the first value, so the range always contains
		// zero. For values 3 and 7 the result is min 0, max 7 and total 10.
		minValue = 0.0;
		maxValue = 0.0;
		totalValue = 0.0;
		for (int i = 0; i < items.size(); i++) {
			double value = items.get(i).getValue();
			totalValue += value;
			if (value < minValue) {
				minValue = value;
			}
			if (value > maxValue) {
				maxValue = value;
			}
		}

		// Only the auto scale lets the data drive the axis range. The fixed and 100% ranges are
		// set once in setupScale.
		if (scaleAxis != null && settings.scaleType == SCALE_AUTO) {
			scaleAxis.setRange(minValue, maxValue);
		}

		if (settings.legendPosition != NONE) {
			for (int i = 0; i < items.size(); i++) {
				double value = items.get(i).getValue();
				setItemTitle(i, titles.get(i) + ": " + Utilities.format(value));

				if (settings.scaleType == SCALE_100_PERCENT) {
					// The share is 100 * value / total. For values 3 and 7, the first title gains
					// " (30...%)", formatted by DECIMAL_FORMAT.
					setItemTitle(i, getItemTitle(i) + " (" + DECIMAL_FORMAT.format(100 * value / totalValue) + "%)");
				}
			}
		}

		// Called last so that the base refresh sees the titles rebuilt above.
		super.refresh();
	}

	/**
	 * Checks the scale range, builds the axis when a grid is requested, and, for the 100% scale,
	 * adds a provisional percent suffix to each legend title.
	 */
	private void setupScale() {
		// the value range must include zero
		if (!(settings.scaleMinimum <= 0 && 0 <= settings.scaleMaximum)) {
			throw ExceptionFactory.createError(owner, ErrorMessages.INVALID_SCALE_RANGE);
		}

		if (settings.gridPosition != GRID_NONE) {
			// With GRID_NONE no axis is created. scaleAxis stays null, and painting then falls
			// back to minValue and maxValue for the auto range.
			scaleAxis = new Axis(settings.barDirection, settings.scaleType != SCALE_AUTO, settings.scaleType == SCALE_FIXED,
			settings.gridPosition, PresentationUtils.getDefaultFont(), settings.gridLineColor, settings.gridTextColor,
			true);
			scaleAxis.setSize(settings.picWidth, settings.picHeight);
			switch (settings.scaleType) {
			case SCALE_AUTO:
				break;
			case SCALE_FIXED:
				scaleAxis.setRange(settings.scaleMinimum, settings.scaleMaximum);
				break;
			case SCALE_100_PERCENT:
				// Axis labels get a quoted percent pattern and a fixed 0..100 range. Bar lengths
				// are still computed against totalValue in paintBackground.
				scaleAxis.setFormat("#'%'");
				scaleAxis.setRange(0.0, 100.0);
				break;
			default:
				throw ExceptionFactory.createError(owner, ErrorMessages.UNSUPPORTED_SCALE_TYPE, settings.scaleType );
			}
		}

		if (settings.legendPosition != NONE && settings.scaleType == SCALE_100_PERCENT) {
			for (int i = 0; i < items.size(); i++) {
				// " (100.0%)" is only a placeholder. refresh replaces these titles with the real
				// shares.
				setItemTitle(i, getItemTitle(i) + " (100.0%)");
			}
		}
	}

	@Override
	protected void paintBackground(Graphics2D g, int width, int height) {
		super.paintBackground(g, width, height);

		if (scaleAxis != null) {
			// Keeps the axis in step with the current paint area before it is drawn at the end.
			scaleAxis.setSize(width, height);
		}

		if (items.size() > 0) {
			g.setClip(0, 0, width, height);

			double p = 0;
			// The slot per bar is the width for vertical bars (NORTH/SOUTH) and the height for
			// horizontal ones, divided by the item count. barWidth is a fraction of that slot,
			// centred by barX. For example, width 400, 4 items and barWidth 0.5 give dp 100, bars
			// 50 wide, barX 25, and bars starting at 25, 125, 225 and 325.
			double dp = (double) (settings.barDirection == NORTH || settings.barDirection == SOUTH ? width : height) / items.size();
			double barWidth = dp * settings.barWidth;
			double barX = (dp - barWidth) / 2;
			double barY;

			double min = 0;
			double max = 0;
			double amplitude = 0;

			switch (settings.scaleType) {
			case SCALE_AUTO:
				min = scaleAxis == null ? minValue : scaleAxis.getMin();
				max = scaleAxis == null ? maxValue : scaleAxis.getMax();
				break;
			case SCALE_FIXED:
				min = settings.scaleMinimum;
				max = settings.scaleMaximum;
				break;
			case SCALE_100_PERCENT:
				min = 0;
				// For the 100% scale the span is 0..total, so each bar's length is its share of
				// the whole axis.
				max = totalValue;
				break;
			}

			// barY is the zero baseline in pixels. For NORTH, with min -50, max 150 and height
			// 200, the amplitude is 200 and barY = 150 / 200 * 200 = 150. SOUTH and EAST measure
			// the baseline from -min instead.
			amplitude = max - min;
			switch (settings.barDirection) {
			case SOUTH:
				barY = (-min) / amplitude * height;
				break;
			case WEST:
				barY = (max) / amplitude * width;
				break;
			case EAST:
				barY = (-min) / amplitude * width;
				break;
			case NORTH:
				barY = (max) / amplitude * height;
				break;
			default:
				throw ExceptionFactory.createError(owner, ErrorMessages.UNSUPPORTED_DIRECTION, settings.barDirection);
			}

			for (int i = 0; i < items.size(); i++) {
				// a is the signed bar length in pixels. A negative value extends the bar to the
				// other side of the baseline.
				double a = items.get(i).getValue() * (settings.barDirection == NORTH || settings.barDirection == SOUTH ? height : width) / amplitude;

				// Continuing the NORTH example, value 100 gives a = 100 and a rectangle from y 50
				// to 150. Value -20 gives a = -20 and a rectangle from 150 to 170. Math.abs keeps
				// every height positive.
				switch (settings.barDirection) {
				case SOUTH:
					barRect.setRect(barX + p, barY - (a < 0 ? -a : 0), barWidth, Math.abs(a));
					break;
				case WEST:
					barRect.setRect(barY - (a >= 0 ? a : 0), barX + p, Math.abs(a), barWidth);
					break;
				case EAST:
					barRect.setRect(barY - (a < 0 ? -a : 0), barX + p, Math.abs(a), barWidth);
					break;
				case NORTH:
					barRect.setRect(barX + p, barY - (a >= 0 ? a : 0), barWidth, Math.abs(a));
					break;
				default:
					throw ExceptionFactory.createError(owner, ErrorMessages.UNSUPPORTED_DIRECTION, settings.barDirection);
				}

				// When this item is not selected and allSelected() returns true, the bar is drawn
				// hollow with the default background and a light outline. Otherwise it is filled
				// with its own color from itemColors.
				if (!isItemSelected(i) && allSelected()) {
					g.setColor(DEFAULT_BACKGROUND);
					g.fill(barRect);
					g.setColor(LIGHT_BACKGROUND);
					g.setStroke(PresentationUtils.getDefaultStroke());
					g.draw(barRect);
				} else {
					g.setColor(itemColors.get(i));
					g.fill(barRect);
				}

				p += dp;
			}

			// Clearing the clip before painting the axis lets axis labels fall outside the plot
			// area.
			g.setClip(null);
		}

		if (scaleAxis != null) {
			scaleAxis.paint(g);
		}
	}

	// Dashboards/SVG-related stuff below.

	private static final long serialVersionUID = -4169997974951063449L;
	/**
	 * minValue, maxValue and totalValue are written by refresh and read by paintBackground, so
	 * painting uses the values from the last refresh.
	 */
	private double minValue;
	private double maxValue;
	private double totalValue;
	/**
	 * Reused for every bar to avoid one allocation per bar. Because the field is transient,
	 * readObject must recreate it.
	 */
	private transient Rectangle2D.Double barRect = new Rectangle2D.Double();
	private Axis scaleAxis;

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Without this, barRect would be null after deserialization and the first paint would
		// fail.
		barRect = new Rectangle2D.Double();
	}

	@Override
	protected String getSvgTagName() {
		return "ChartBar";
	}

	@Override
	public void postSVGShapeSpecificAttributes(List<String> att, List<String> vals, boolean forHtml) {
		// The base attributes are written first, then the bar direction, width, scale and grid
		// settings.
		super.postSVGShapeSpecificAttributes(att, vals, forHtml);
		addBarSvgAttributes(att, vals);
	}
}
