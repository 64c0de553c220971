package com.miremex.engine.analysis;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A special type of {@link Chart} where each series is stacked on top of the
 * previous one.
 *
 * <p>
 * The {@code TimeStackChart} always displays cumulative values. It is
 * allowed to have a fluctuating Y value in the series; however, Y values
 * cannot be negative.
 *
 * <p>
 * {@code X} values of each data series must not decrease with the number of
 * points in the series.
 *
 */

public class TimeStackChart extends Chart2D {
	private static final long serialVersionUID = -2225974088372403325L;

	private double sumYMax; // sum of the maximal y values of all the dataSets
	private double windowStart;
	private Axis xAxis;
	private Axis yAxis;
	private boolean movesWithTime; // WINDOW_MOVES_WITH_TIME - true, WINDOW_MOVES_WITH_DATA - false
	/**
	 * Colors of the fills for the chart series. They are one-to-one mapped with
	 * the ones in {@code items}.
	 * 
	 */
	protected List<Color> colors;
	int[] xPoints = new int[4]; // x coordinates of the polygon being drawn
	int[] yPoints = new int[4]; // y coordinates of the polygon being drawn

	/**
	 * Creates a new TimeStackChart with integer position, size, margins and
	 * legend font size.
	 */
	@Deprecated
	public TimeStackChart(Presentable owner, boolean isVisible, int x, int y, int width, int height,
			Color backgroundColor, Color borderColor, int marginLeft, int marginTop, int marginRight, int marginBottom,
			Color legendBackground, Color legendBorder, Color legendTextColor, int legendFontSize,
			Direction legendDirection, double windowLength, String labelPattern, ScaleType scaleType,
			double fixedVerticalScale, GridPosition yGridPosition, GridPosition xGridPosition, Color gridColor,
			Color labelColor, List<DataSet> dataSets, List<String> titles, List<Color> colors) {
		this(owner, isVisible, (double) x, (double) y, (double) width, (double) height, backgroundColor, borderColor,
				(double) marginLeft, (double) marginTop, (double) marginRight, (double) marginBottom, legendBackground,
				legendBorder, legendTextColor, (double) legendFontSize, legendDirection, windowLength, labelPattern,
				scaleType, fixedVerticalScale, yGridPosition, xGridPosition, gridColor, labelColor, dataSets, titles,
				colors);
	}

	/**
	 * Use {@link #TimeStackChart(Presentable, boolean, double, double, double,
	 * double, Color, Color, double, double, double, double, Color, Color, Color,
	 * double, Direction, double, com.miremex.engine.analysis.Chart.TimeWindowMovementType, String,
	 * com.miremex.engine.analysis.Chart.ScaleType, double, com.miremex.engine.analysis.Chart.GridPosition, com.miremex.engine.analysis.Chart.GridPosition, Color,
	 * Color, List, List, List)} instead - it automatically sets the type of the
	 * window movement for agents, as previously.
	 *
	 */
	@MireMexLegacyAPI
	public TimeStackChart(Presentable owner, boolean isVisible, double x, double y, double width, double height,
			Color backgroundColor, Color borderColor, double marginLeft, double marginTop, double marginRight,
			double marginBottom, Color legendBackground, Color legendBorder, Color legendTextColor, double legendFontSize,
			Direction legendDirection, double windowLength, String labelPattern, ScaleType scaleType,
			double fixedVerticalScale, GridPosition xGridPosition, GridPosition yGridPosition, Color gridColor,
			Color labelColor, List<DataSet> dataSets, List<String> titles, List<Color> colors) {
		// Legacy behaviour: agent owners get a window that moves with time, all other owners one
		// that moves with data.
		this(owner, isVisible, x, y, width, height, backgroundColor, borderColor, marginLeft, marginTop, marginRight, marginBottom, legendBackground, legendBorder, legendTextColor, legendFontSize, legendDirection, windowLength, owner instanceof Agent ? WINDOW_MOVES_WITH_TIME : WINDOW_MOVES_WITH_DATA, labelPattern, scaleType, fixedVerticalScale, xGridPosition, yGridPosition, gridColor, labelColor, dataSets, titles, colors);
	}

	/**
	 * Creates a new TimeStackChart.
	 * 
	 * @param owner                  the presentable that owns this chart
	 * @param isVisible              initial visibility flag
	 * @param x                      initial x position
	 * @param y                      initial y position
	 * @param width                  initial width
	 * @param height                 initial height
	 * @param backgroundColor        initial background color
	 * @param borderColor            initial border color
	 * @param marginLeft             initial left margin
	 * @param marginTop              initial top margin
	 * @param marginRight            initial right margin
	 * @param marginBottom           initial bottom margin
	 * @param legendBackground       initial background color of the legend
	 * @param legendBorder           initial border color of the legend
	 * @param legendTextColor        initial text color of the legend
	 * @param legendFontSize         initial font size of the legend
	 * @param legendDirection        initial direction of the legend items
	 *                               (vertical or horizontal)
	 * @param windowLength           the initial window length (width of the X range
	 *                               of the visible data)
	 * @param windowMovementType     the initial window movement type (either
	 *                               {@code WINDOW_MOVES_WITH_DATA} or
	 *                               {@code WINDOW_MOVES_WITH_TIME}).
	 *                               {@code WINDOW_MOVES_WITH_TIME} is only
	 *                               allowed if the owner is an agent; then the
	 *                               engine time is used to derive the end of the
	 *                               visible range
	 * @param labelPattern           the initial format {@link String} of the X axis
	 *                               labels, or {@code null}
	 * @param scaleType              the initial type of the Y axis scale
	 * @param fixedVerticalScale     the initial maximum value on the Y axis. Used
	 *                               for Y axis only
	 * @param xGridPosition          the initial position of the X axis (top, bottom
	 *                               or none)
	 * @param yGridPosition          the initial position of the Y axis (left, right
	 *                               or none)
	 * @param gridColor              the initial color of the grid lines
	 * @param labelColor             the initial color of the labels on the grids
	 * @param dataSets               the initial list of data sets to be added to the
	 *                               chart item. X values of each data set must
	 *                               not decrease.
	 * @param titles                 initial titles of the series
	 * @param colors                 initial colors of the series. one-to-one mapped
	 *                               with the series
	 *
	 */
	public TimeStackChart(Presentable owner, boolean isVisible, double x, double y, double width, double height,
			Color backgroundColor, Color borderColor, double marginLeft, double marginTop, double marginRight,
			double marginBottom, Color legendBackground, Color legendBorder, Color legendTextColor, double legendFontSize,
			Direction legendDirection, double windowLength, TimeWindowMovementType windowMovementType,
			String labelPattern, ScaleType scaleType, double fixedVerticalScale, GridPosition xGridPosition, GridPosition yGridPosition,
			Color gridColor, Color labelColor, List<DataSet> dataSets, List<String> titles, List<Color> colors) {
		super(owner, isVisible, x, y, width, height, backgroundColor, borderColor, marginLeft, marginTop, marginRight,
				marginBottom, legendBackground, legendBorder, legendTextColor, legendFontSize, legendDirection,
				scaleType, 0, fixedVerticalScale, xGridPosition, yGridPosition, gridColor, labelColor, dataSets, titles);
		// Style fields must be set before setupAxes reads them.
		style.windowMovement = windowMovementType;
		style.timeWindow = windowLength;
		style.dateFormatPattern = labelPattern;

		// A null list is only accepted when there are no data sets, because of the count check
		// below. A given list is stored as is.
		if (colors == null)
			this.colors = new ArrayList<>();
		else
			this.colors = colors;

		if (this.colors.size() != items.size())
			throw ExceptionFactory.create(this.owner, ErrorMessages.ITEMS_COUNT_MISMATCH);

		setupAxes();
	}

	public void addDataSet(DataSet dataSet, String title, Color color) {
		// The color is added before the data set so that colors and items keep matching indices.
		colors.add(color);
		super.addDataSet(dataSet, title);
		refreshIfNotRunning();
	}

	public void addDataSet(DataSet dataSet) {
		addDataSet(dataSet, ErrorMessages.DEFAULT_SERIES_TITLE, UtilitiesColor.royalBlue);
	}

	/**
	 * Switches the Y axis to a fixed scale with the given maximum value.
	 * 
	 * @param fixedVerticalScale fixed vertical scale of the Y axis. Used for the
	 *                           axis only.
	 */
	public void setFixedVerticalScale(double fixedVerticalScale) {
		style.scaleTypeY = SCALE_FIXED;
		style.fixedMaximumY = fixedVerticalScale;
		setupAxes();
		invalidateCache();
	}

	@Override
	protected int removeFromLists(ChartItem item) {
		// The color is removed at the same index as the item; a negative index means the item was
		// not in the chart.
		int idx = super.removeFromLists(item);
		if (idx >= 0)
			colors.remove(idx);
		return idx;
	}

	/**
	 * Sets a new color for the series.
	 *
	 * @param idx   index of the series whose color must be modified.
	 * @param color new color of the series.
	 * @throws IndexOutOfBoundsException if {@code idx} is not an index of
	 *                                   existing series.
	 */
	@Override
	public void setColor(int idx, Color color) {
		// The local list throws first for a bad index, so the superclass is never updated with an
		// invalid one.
		colors.set(idx, color);
		super.setColor(idx, color);
	}

	/**
	 * Returns the color of the series.
	 * 
	 * @param index index of the series
	 * @return the color of the series
	 * @throws IndexOutOfBoundsException if index is not an index of existing series
	 */
	@Override
	public Color getColor(int index) {
		return colors.get(index);
	}

	@Override
	public void refresh() {
		if (items.size() > 0) {
			double xMax = Double.NEGATIVE_INFINITY;
			sumYMax = 0;
			for (int i = 0; i < items.size(); i++) {
				DataSet ds = items.get(i);
				if (ds.getXMax() > xMax)
					xMax = ds.getXMax();
				// An empty series reports +infinity here and must not be added to the sum.
				if (ds.getYMax() != Double.POSITIVE_INFINITY) // workaround if there's no data in ds
					sumYMax += ds.getYMax();
			}

			// Window end is model time or the largest data X. The start is clamped at 0: with
			// window length 100, time 40 gives 0..100 and time 250 gives 150..250.
			double curTime = movesWithTime ? owner.getEngine().time() : xMax;
			windowStart = curTime < style.timeWindow ? 0 : curTime - style.timeWindow;
			if (xAxis != null)
				xAxis.setRange(windowStart, windowStart + style.timeWindow);
			// Only the auto scale follows the data. The sum of the per-series maxima is never
			// below the real stack height, so the stack always fits.
			if (yAxis != null && style.scaleTypeY == SCALE_AUTO)
				yAxis.setRange(0, sumYMax);
		}
		super.refresh();
	}
	
	private void setupAxes() {
		// Time-driven movement needs the engine time of an agent owner; other owners are rejected.
		if (style.windowMovement == WINDOW_MOVES_WITH_TIME && !(owner instanceof Agent))
			throw new RuntimeException(ErrorMessages.WINDOW_MODE_ERROR);
		movesWithTime = (style.windowMovement == WINDOW_MOVES_WITH_TIME && owner instanceof Agent);

		// Written as !(x > 0) so that NaN is rejected as well as zero and negatives.
		if (!(style.timeWindow > 0))
			throw ExceptionFactory.create(owner, ErrorMessages.WINDOW_LENGTH_INVALID);

		if (style.scaleTypeY == Chart.ScaleType.SCALE_FIXED && !(style.fixedMaximumY > 0))
			throw ExceptionFactory.create(owner, ErrorMessages.FIXED_SCALE_INVALID);

		if (style.gridPosition != Chart.GRID_NONE) {
			// A label pattern selects a labeled X axis; otherwise a plain numeric axis is built.
			xAxis = style.dateFormatPattern != null
					? new LabeledAxis(owner, style.gridPosition, PresentationUtils.getDefaultFont(), style.gridLineColor,
							style.gridTextColor, true, style.dateFormatPattern)
					: new Axis(EAST, true, false, style.gridPosition, PresentationUtils.getDefaultFont(), style.gridLineColor,
							style.gridTextColor, true);
			xAxis.setLabelStyle(style.tickColor, style.tickFont);
			xAxis.setRange(0, style.timeWindow);
			// A new X axis starts at the window 0..windowLength.
			windowStart = 0.0;
		}
		if (style.gridPositionY != Chart.GRID_NONE) {
			yAxis = new Axis(NORTH,
					style.scaleTypeY != SCALE_AUTO,
					style.scaleTypeY == SCALE_FIXED,
					style.gridPositionY, PresentationUtils.getDefaultFont(), style.gridLineColor, style.gridTextColor, true);
			yAxis.setLabelStyle(style.tickColor, style.tickFont);
			// adjust the scale if fixed or normalized
			switch (style.scaleTypeY) {
			case SCALE_AUTO:
				break;
			case SCALE_FIXED:
				yAxis.setRange(0, style.fixedMaximumY);
				break;
			case SCALE_100_PERCENT:
				// 100% mode shows 0..100 with a literal percent sign on the labels.
				yAxis.setFormat("#'%'"); //$NON-NLS-1$
				yAxis.setRange(0, 100);
				break;
			default:
				throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.UNKNOWN_SCALE_TYPE, style.scaleTypeY));
			}
		}
	}
	
	@Override
	long getVersion() {
		// In time-driven mode the version is the bit pattern of model time, so it changes as time
		// advances even when no data is added.
		return movesWithTime ? Double.doubleToLongBits(owner.getEngine().time()) : super.getVersion();
	}

	/**
	 * Returns the stored series data in the internal format.
	 *
	 * @return the stored series data in the internal format.
	 */
	@Override
	protected List<List<Object>> getDataTable() {
		return getDataTableRows();
	}

	@Override
	protected void paintBackground(Graphics2D idb, int width, int height) {
		super.paintBackground(idb, width, height);
		if(xAxis != null)
			xAxis.setSize(width, height);
		if(yAxis != null)
			yAxis.setSize(width, height);
		
		if (items.size() > 0) {
			// The clip is removed after the bands so the axes can paint their labels outside the
			// plot area.
			idb.setClip(0, 0, width, height); // clip drawing to the chart area
		
			// Without an X axis the visible range comes from windowStart, which refresh keeps up
			// to date.
			double theXMin = xAxis == null ? windowStart : xAxis.getMin();
			double theXMax = xAxis == null ? windowStart + style.timeWindow : xAxis.getMax();
			// 100% mode leaves this at 0 and sets yMax for each band while drawing.
			double yMax = 0.0;
			switch(style.scaleTypeY) {
			case SCALE_AUTO:
				yMax = yAxis == null ? sumYMax : yAxis.getMax();
				break;
			case SCALE_FIXED:
				yMax = style.fixedMaximumY;
				break;
			}
			
			double xRange = theXMax - theXMin;
			 // indices of the points of the data series where visible range begins (-1 means before the first point)
			int[] indices = new int[items.size()];
			double[] lastCum = new double[items.size()]; // stack values for the currently last positions in the data series from current points[i]
			double[] cum = new double[items.size()]; // stack values for the currently processed positions in the data series from current points[i]
			Arrays.fill(indices, -1);
			double lastX = 0;
			boolean started = false;
			
			// adjust the iterator to start with data in the visible range
			double xMax = Double.NEGATIVE_INFINITY;
			for (DataSet ch : items)
				if (ch.getXMax() > xMax)
					xMax = ch.getXMax();
			// Each index is set to the last point with X before the window start (the latest X
			// minus the window length), so the segment crossing the left edge is still drawn and
			// clipped. When no series gives a finite maximum X, every index stays at -1 and
			// drawing starts from the first points.
			if (!Double.isInfinite(xMax)) {
				xMax -= style.timeWindow;
				for (int i = 0; i < items.size(); i++) {
					DataSet ch = items.get(i);
					for (int j = 1; j < ch.size(); j++)
						if (ch.getX(j) < xMax)
							indices[i] = j - 1;
						else
							break;
				}
			}
	
			// do the actual drawing of the stacks
			while (true) {
				// define the smallest x among the points not yet accessed (indices[i]+1) for all data series of the chart
				double nextX = Double.POSITIVE_INFINITY;
				for (int i = 0; i < items.size(); i++) {
					DataSet ch = items.get(i);
					int idx = indices[i] + 1;
	
					if (ch.size() > idx && ch.getX(idx) < nextX)
						nextX = ch.getX(idx);
				}
				// Indices only move forward and nextX is the smallest unread X, so nextX can drop
				// below lastX only when some series has a decreasing X value; that breaks the
				// stacking and is rejected here.
				if (nextX < lastX && started)
					throw ExceptionFactory.create(owner, ErrorMessages.TIME_ORDER_ERROR);
	
				// Every series has run out of points.
				if (nextX == Double.POSITIVE_INFINITY)
					break;
	
				for (int i = 0; i < items.size(); i++) {
					DataSet ch = items.get(i);
					int idx = indices[i] + 1;
					if (ch.size() > idx && ch.getX(idx) == nextX)
						indices[i] = idx;
					// Stack height at nextX: the sum of this series and all series below it. A
					// series whose next point lies further right keeps its index and is
					// interpolated at nextX, so all series share the same X breakpoints.
					cum[i] = (i == 0 ? 0 : cum[i - 1]) + interpolateY(ch, indices[i], nextX);
				}
	
				// The first X only sets lastX and lastCum; a band needs two X positions.
				if (started) {
					// Data X to pixels: with theXMin 10, xRange 20 and width 200, x 15 maps to 50.
					xPoints[0] = xPoints[1] = (int) ((lastX - theXMin) / xRange * width);
					xPoints[2] = xPoints[3] = (int) ((nextX - theXMin) / xRange * width);
					// Bands that lie fully outside the chart, or that round to zero pixel width,
					// are skipped.
					if (!(xPoints[2] < 0 || xPoints[0] > width) && xPoints[0] != xPoints[2]) // if at least part of the polygon is visible
						for (int i = 0; i < items.size(); i++) {
							// In 100% mode each edge is scaled by the top of the stack at that X,
							// so the left and right edges of a band can use different totals.
							if(style.scaleTypeY == SCALE_100_PERCENT)
								yMax = lastCum[lastCum.length - 1];
	
							// Vertex order is bottom-left, top-left, top-right, bottom-right, so
							// the polygon never crosses itself. Screen Y grows downward, so values
							// are subtracted from height.
							yPoints[0] = (int) (height - (i == 0 ? 0 : lastCum[i - 1]) / yMax * height); // y1
							yPoints[1] = (int) (height - lastCum[i] / yMax * height); // y2
	
							if(style.scaleTypeY == SCALE_100_PERCENT)
								yMax = cum[cum.length - 1];
	
							yPoints[3] = (int) (height - (i == 0 ? 0 : cum[i - 1]) / yMax * height); // y3
							yPoints[2] = (int) (height - cum[i] / yMax * height); // y4
	
							// Handle hiding on selection
							if(allSelected() && !isItemSelected(i)) {
								idb.setColor(DEFAULT_BACKGROUND);
								idb.fillPolygon(xPoints, yPoints, 4);
								idb.setColor(LIGHT_BACKGROUND);
								idb.drawLine(xPoints[1], yPoints[1], xPoints[2], yPoints[2]);
							} else {
								idb.setColor(colors.get(i));
								idb.fillPolygon(xPoints, yPoints, 4);
							}
						}
				}
				lastX = nextX;
	
				// Swapping instead of allocating is safe because every cum[i] is rewritten on the
				// next pass before it is read.
				double[] tmp = lastCum;
				lastCum = cum;
				cum = tmp;
				started = true;
			}
			idb.setClip(null);
		}
		if(xAxis != null)
			xAxis.paint(idb);
		if(yAxis != null)
			yAxis.paint(idb);
	}
	
	/**
	 * Y of a series at x. idx -1 means before the first point, so the first Y is used. At or left
	 * of point idx, or at the last point, the value is held. Otherwise it is linear: between (0,
	 * 2) and (10, 6), x 5 gives 4. Any negative Y used here throws.
	 */
	private static double interpolateY(DataSet ch, int idx, double x) {
		String negativeWarning = ErrorMessages.NEGATIVE_VALUE;

		double res;
		if (idx < 0) {
			res = ch.size() > 0 ? ch.getY(0) : 0; // for leftmost set y to the first known value
			if (res < 0)
				throw new RuntimeException(negativeWarning);
		} else if (x <= ch.getX(idx) || idx == ch.size() - 1) {
			res = ch.getY(idx);
			if (res < 0)
				throw new RuntimeException(negativeWarning);
		} else {
			double leftY = ch.getY(idx);
			double rightY = ch.getY(idx + 1);
			if (leftY < 0 || rightY < 0)
				throw new RuntimeException(negativeWarning);
			res = leftY + (rightY - leftY) * (x - ch.getX(idx)) / (ch.getX(idx + 1) - ch.getX(idx));
		}
		return res;
	}

	@Override
	protected void paintItem(Graphics2D idb, int idx) {
		idb.setColor(colors.get(idx));
		// Legend swatch: a 12 by 7 pixel bar whose bottom edge is at y 14.
		int ph = 7;
		idb.fillRect(5, 14 - ph, 12, ph);
	}

	@MireMexInternalAPI
	public void setIDEDrivenMode_xjal(Date ideCurrentEngineDate, long ideCurrentEngineTimeMillis) {
		// Only a labeled X axis takes the IDE-driven time mode; a plain axis ignores it.
		if(xAxis instanceof com.miremex.engine.analysis.LabeledAxis)
			((LabeledAxis) xAxis).setIDEDrivenMode(ideCurrentEngineDate, ideCurrentEngineTimeMillis);
	}
	
	@MireMexInternalCodegenAPI
	@Deprecated
	@Override
	public void restoreOwner(Object owner) {
		super.restoreOwner(owner);
		if(xAxis instanceof com.miremex.engine.analysis.LabeledAxis)
			((LabeledAxis) xAxis).restoreOwner(owner);
	}
	
	@Override
	protected String getSvgTagName() {
		return "ChartTimeStack"; //$NON-NLS-1$
	}
	
	@Override
	protected void collectSvgAttributes(List<String> names, List<String> values, boolean reduceRange) {
		super.collectSvgAttributes(names, values, reduceRange);
		// The series list (color, newline, title) is sent only when the items flag is set; data
		// follows in full with that flag, or reduced when only the scale flag is set.
		if(hasFlags(PresentationUtils.DIRTY_CONTENT)) {
			PresentationUtils.appendSvgElement(names, values, "clear-items"); //$NON-NLS-1$
			for (int i = 0; i < titles.size(); i++)
				PresentationUtils.appendSvgElement(names, values, "item", SVGUtils.svgColor(colors.get(i)) + "\n" + titles.get(i)); //$NON-NLS-1$//$NON-NLS-2$
			PresentationUtils.appendSvgElement(names, values, "items-completed"); //$NON-NLS-1$
		}
		if(hasFlags(PresentationUtils.DIRTY_CONTENT))
			addDataSvgAttributes(names, values, false);
		else if(hasFlags(PresentationUtils.DIRTY_DATA))
			addDataSvgAttributes(names, values, true);
	}
}
