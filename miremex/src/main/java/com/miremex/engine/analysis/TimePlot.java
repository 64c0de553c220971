/*
 * Computes a sliding time window and vertical range for a time-series chart and paints each data
 * set inside it as a pixel polyline, with optional point markers and a translucent fill. The
 * constructors put the window length, movement mode and date pattern into the shared style, then
 * initAxes checks them and builds the axes; setFixedVerticalScale runs it again. refresh scans
 * every data set for the latest X and the Y extremes, slides the window, hands the ranges to the
 * axes and then calls the parent. paintBackground reads those ranges back and calls drawSeries
 * once per series before painting the axes.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.Date;
import java.util.List;

/**
 * Calculates, displays, and dynamically updates two-dimensional plots where the X axis serves
 * as the time axis.
 */
public class TimePlot extends Chart2DPlot {
	private static final long serialVersionUID = -5064208791699955583L;

	/**
	 * Y extremes over all data sets, rebuilt by each refresh; they stay at the opposite infinities
	 * when no set supplies a finite value.
	 */
	private double minY, maxY;
	/**
	 * Left edge of the visible time window; initAxes sets it to zero and refresh moves it.
	 */
	private double windowStart;
	/**
	 * Each axis is null when its grid position is GRID_NONE, so every use checks for null first.
	 */
	private Axis xAxis, yAxis;
	/**
	 * Set only by initAxes: true just when the mode is WINDOW_MOVES_WITH_TIME and the owner is an
	 * Agent.
	 */
	private boolean timeFollowsEngine;

	/**
	 * Compatibility constructor. Use {@link #TimePlot(Presentable, boolean, double, double, double, double,
	 * Color, Color, double, double, double, double, Color, Color, Color, double, Chart.Direction, double,  Chart.TimeWindowMovementType, String,
	 * Chart.ScaleType, double, double, Chart.GridPosition, Chart.GridPosition, Color, Color,  List, List,
	 * List)}
	 */
	@MireMexLegacyAPI
	public TimePlot(
			com.miremex.engine.Presentable owner,
			boolean visible,
			double x, double y, double w, double h,
			Color backgroundColor,
			Color borderColor,
			double topMargin, double bottomMargin, double leftMargin, double rightMargin,
			Color marginsColor,
			Color tickColor,
			Color labelColor,
			double labelGap,
			Direction direction,
			double timeWindow,
			String timeLabel,
			ScaleType scaleType,
			double fixedMin, double fixedMax,
			GridPosition showVLines, GridPosition showHLines,
			Color gridColor,
			Color textColor,
			List<DataSet> items,
			List<String> seriesNames,
			List<Appearance> appearances
	) {
		// Picks the movement mode from the owner, because initAxes throws for
		// WINDOW_MOVES_WITH_TIME unless the owner is an Agent.
		this(owner, visible, x, y, w, h, backgroundColor, borderColor,
				topMargin, bottomMargin, leftMargin, rightMargin,
				marginsColor, tickColor, labelColor, labelGap, direction,
				timeWindow,
				owner instanceof Agent ? TimeWindowMovementType.WINDOW_MOVES_WITH_TIME : TimeWindowMovementType.WINDOW_MOVES_WITH_DATA,
				timeLabel,
				scaleType, fixedMin, fixedMax, showVLines, showHLines, gridColor, textColor,
				items, seriesNames, appearances);
	}

	public TimePlot(
			com.miremex.engine.Presentable owner,
			boolean visible,
			double x, double y, double w, double h,
			Color backgroundColor,
			Color borderColor,
			double topMargin, double bottomMargin, double leftMargin, double rightMargin,
			Color marginsColor,
			Color tickColor,
			Color labelColor,
			double labelGap,
			Direction direction,
			double timeWindow,
			TimeWindowMovementType windowMovementType,
			String timeLabel,
			ScaleType scaleType,
			double fixedMin, double fixedMax,
			GridPosition showVLines, GridPosition showHLines,
			Color gridColor,
			Color textColor,
			List<DataSet> items,
			List<String> seriesTitles,
			List<Appearance> seriesAppearances
	) {
		super(owner, visible, x, y, w, h, backgroundColor, borderColor,
				topMargin, bottomMargin, leftMargin, rightMargin,
				marginsColor, tickColor, labelColor, labelGap, direction, scaleType,
				fixedMin, fixedMax, showVLines, showHLines, gridColor, textColor,
				items, seriesTitles, seriesAppearances);
		// These style values must be in place before initAxes, which validates them and reads
		// them.
		this.style.windowMovement = windowMovementType;
		this.style.timeWindow = timeWindow;
		this.style.dateFormatPattern = timeLabel;
		initAxes();
	}

	@Override
	public void addDataSet(DataSet dataSet, String title, Color color,
			boolean showLine, boolean fill, InterpolationType interpolationType,
			double lineWidth, PointStyle pointStyle) {
		// Bundles the separate style arguments into an Appearance and delegates to the Appearance
		// overload.
		addDataSet(dataSet, title, new Appearance(color, showLine, fill, interpolationType, lineWidth, pointStyle));
	}

	@Override
	public void setFixedVerticalScale(double min, double max) {
		super.setFixedVerticalScale(min, max);

		// Rebuilds the axes so the new fixed range is checked (min must be below max) and applied
		// to the Y axis, then drops the cached drawing.
		initAxes();
		invalidateCache();
	}

	@Override
	public void refresh() {
		// Starting from the opposite infinities lets the first finite value from any series
		// replace them.
		double xMax = Double.NEGATIVE_INFINITY;
		minY = Double.POSITIVE_INFINITY;
		maxY = Double.NEGATIVE_INFINITY;

		for (int seriesNumber = 0; seriesNumber < items.size(); seriesNumber++) {
			DataSet d = items.get(seriesNumber);

			if (d.getXMax() > xMax) {
				xMax = d.getXMax();
			}

			// Infinite extremes reported by a data set are skipped so they cannot stretch the
			// vertical scale.
			if (d.getYMin()  < minY && d.getYMin() != Double.NEGATIVE_INFINITY) {
				minY = d.getYMin();
			}

			if (d.getYMax()  > maxY &&  d.getYMax() != Double.POSITIVE_INFINITY) {
				maxY = d.getYMax();
			}
		}

		// With timeWindow 100 and latest X 250 the window becomes [150, 250]; with latest X 60 it
		// stays at [0, 100] until enough time has passed.
		double lastPossibleWindowStart = timeFollowsEngine ? owner.getEngine().time() : xMax;
		windowStart = (lastPossibleWindowStart) < style.timeWindow ? 0 : lastPossibleWindowStart - style.timeWindow;

		if (xAxis != null) {
			xAxis.setRange(windowStart, windowStart + style.timeWindow);
		}

		// A fixed scale keeps the range that initAxes set.
		if (yAxis != null && style.scaleTypeY != SCALE_FIXED) {
			yAxis.setRange(minY, maxY);
		}

		super.refresh();
	}

	private void initAxes() {
		// Following engine time needs an Agent owner, since the time is read through
		// owner.getEngine().
		if (style.windowMovement == TimeWindowMovementType.WINDOW_MOVES_WITH_TIME && !(owner instanceof Agent)) {
			throw new RuntimeException(ErrorMessages.ge);
		}
		timeFollowsEngine = (style.windowMovement == TimeWindowMovementType.WINDOW_MOVES_WITH_TIME) &&
				(owner instanceof Agent);

		// Written as a negated comparison so NaN is rejected along with zero and negative lengths.
		if (!(style.timeWindow > 0))
			throw ExceptionFactory.create(owner, ErrorMessages.ejd);

		if (style.scaleTypeY == SCALE_FIXED)
			if (!(style.fixedMinimumY < style.fixedMaximumY))
				throw ExceptionFactory.create(owner, ErrorMessages.fl);

		// A date pattern selects a LabeledAxis; otherwise a plain east-facing Axis is used,
		// starting at [0, timeWindow] until the first refresh.
		if (style.gridPosition != GRID_NONE) {
			xAxis = style.dateFormatPattern != null ?
					new LabeledAxis(owner, style.gridPosition, PresentationUtils.defaultFont(),
							style.gridLineColor, style.gridTextColor, true, style.dateFormatPattern) :
					new Axis(Direction.EAST, true, false,
							style.gridPosition, PresentationUtils.defaultFont(),
							style.gridLineColor, style.gridTextColor, true);
			xAxis.setSize(style.picWidth, style.picHeight);
			xAxis.setRange(0, style.timeWindow);
			 windowStart = 0;
		}

		if (style.gridPositionY != GRID_NONE) {
			yAxis = new Axis(Direction.NORTH, style.scaleTypeY == SCALE_FIXED, style.scaleTypeY == SCALE_FIXED,
					style.gridPositionY, PresentationUtils.defaultFont(),
					style.gridLineColor, style.gridTextColor, true);
			yAxis.setSize(style.picWidth, style.picHeight);

			switch (style.scaleTypeY) {
			case SCALE_AUTO:
				// Do nothing, it's set from other methods
				break;
			case SCALE_FIXED:
				yAxis.setRange(style.fixedMinimumY, style.fixedMaximumY);
				break;
			default:
				// Only SCALE_AUTO and SCALE_FIXED are accepted when a Y axis is built.
				throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.lg, style.scaleTypeY));
			}
		}
	}
	
	@Override
	long getVersion() {
		// While following the engine, the version is the bit pattern of engine time, so it changes
		// every time the clock moves.
		return timeFollowsEngine ? Double.doubleToLongBits(owner.getEngine().time()) : super.getVersion();
	}

	@Deprecated // Draws axes, gets current time from Engine
	@Override
	protected void paintBackground(Graphics2D graph, int width, int height) {
		// The axes are resized to the actual paint area before their ranges are read.
		super.paintBackground(graph, width, height);

		if (xAxis != null)
			xAxis.setSize(width, height);

		if (yAxis != null)
			yAxis.setSize(width, height);

		if (items.size() > 0) {
			graph.setClip(0, 0, width, height);

			// NaN when the window follows the data; drawSeries only reads curTime when
			// timeFollowsEngine is true.
			double curTime = timeFollowsEngine ? owner.getEngine().time() : Double.NaN;

			// Ranges come from the axes when they exist, so the lines match the tick labels.
			double axisMin = xAxis == null ? windowStart : xAxis.getMin();
			double axisMax = xAxis == null ? windowStart + style.timeWindow : xAxis.getMax();
			double yMin = 0;
			double yMax = 0;
			switch (style.scaleTypeY) {
			case SCALE_AUTO:
				yMin = yAxis == null ? minY : yAxis.getMin();
				yMax = yAxis == null ? maxY : yAxis.getMax();
				break;
			case SCALE_FIXED:
				yMin = style.fixedMinimumY;
				yMax = style.fixedMaximumY;
				break;
			}

			double xSpan = axisMax - axisMin;
			double ySpan = yMax - yMin;

			// When allSelected() is true, series for which isItemSelected is false are drawn first
			// in the background colour, and selected series are drawn over them in their own
			// colours.
			if (!allSelected()) {
				for (int seriesNumber = 0; seriesNumber < items.size(); seriesNumber++) {
					drawSeries(graph, seriesNumber, false, axisMin, xSpan, curTime, yMin, ySpan, width, height);
				}
			} else {
				for (int seriesNumber = 0; seriesNumber < items.size(); seriesNumber++) {
					if (!isItemSelected(seriesNumber)) {
						drawSeries(graph, seriesNumber, true, axisMin, xSpan, curTime, yMin, ySpan, width, height);
					}
				}

				for (int seriesNumber = 0; seriesNumber < items.size(); seriesNumber++) {
					if (isItemSelected(seriesNumber)) {
						drawSeries(graph, seriesNumber, false, axisMin, xSpan, curTime, yMin, ySpan, width, height);
					}
				}
			}

			// The clip is cleared so the axes can paint outside the plot rectangle.
			graph.setClip(null);
		}

		if (xAxis != null)
			xAxis.paint(graph);

		if (yAxis != null)
			yAxis.paint(graph);
	}

	@Override
	protected List<List<Object>> getDataTable() {
		return getDataTableRows();
	}

	/**
	 * Maps each point to pixels as vx = (x - axisMin) / xSpan * width and vy = height - (y - yMin)
	 * / ySpan * height, so Y grows upward on screen. With axisMin 150, xSpan 100, width 200 and x
	 * 200, vx is 100; with yMin 0, ySpan 10, height 100 and y 2.5, vy is 75.
	 */
	@Deprecated // Paint. Draws on canvas.
	private void drawSeries(Graphics2D graph, int seriesNumber, boolean wholeSeries,
			double axisMin, double xSpan, double curTime, double yMin, double ySpan,
			int width, int height) {

		DataSet d = items.get(seriesNumber);
		Appearance appearance = appearances.get(seriesNumber);

		int size = d.size();

		if (size == 0)
			return;

		// A background-coloured series is drawn when wholeSeries is true.
		graph.setColor(wholeSeries ? DEFAULT_BACKGROUND : appearance.color);
		graph.setStroke(appearance.stroke);

		int i = 0;
		// The cutoff uses this series' own last X, not axisMin.
		double l = d.getXMax() - style.timeWindow; // Left coordinate

		while (i < size && d.getX(i) < l)
			i++;

		if (i == size)
			// All series' points are outside of valid region
			return;

		// Steps back one point so the line enters from the left edge. For X values 10, 20, 30 and
		// l = 25, the scan stops at 30 and steps back to 20; an X exactly equal to l needs no
		// step.
		if (i > 0 && d.getX(i) > l) // X coordinate of next point is behind border
			i--;

		double x, y;
		int vx, vy, prevVX, prevVY;
		int left, axisY;
		left = (int)((d.getX(i) - axisMin)/xSpan * width);
		prevVX = left;
		prevVY = (int)(height - (d.getY(i) - yMin)/ySpan * height);
		// Pixel row of y = 0, which is the baseline for the fill.
		axisY = (int)(height - (0 - yMin)/ySpan * height);

		if (appearance.pointStyle != POINT_NONE && isWithinBounds(prevVX, prevVY, width, height))
			drawPoint(graph, prevVX, prevVY, appearance.pointStyle);

		i++;

		GeneralPath path = PresentationUtils.pathHolder.get();
		// The path is shared, so it is reset to clear any earlier shape.
		path.reset();

		path.moveTo(prevVX, prevVY);

		while (i < size) {
			x = d.getX(i);
			y = d.getY(i);

			vx = (int) ((x - axisMin) / xSpan * width);
			vy = (int) (height - (y - yMin) / ySpan * height);

			// X values must not decrease; going back in pixel terms throws with the two offending
			// X values.
			if (vx < prevVX) {
				throw new RuntimeException(
						SharedUtils.formatSafe(ErrorMessages.mak, d.getX(i - 1), d.getX(i)));
			}

			// Unclipped position of this point, used as the previous point on the next step
			int nextVX = vx;
			int nextVY = vy;

			// A point on the same pixel as the previous one adds nothing, but the previous point
			// is still updated.
			if (vx != prevVX || vy != prevVY) {

				if (appearance.pointStyle != POINT_NONE && isWithinBounds(vx, vy, width, height))
					drawPoint(graph, vx, vy, appearance.pointStyle);

				// wideStroke applies to the drawLine edge segments below; the path itself is
				// stroked later with appearance.stroke.
				graph.setStroke(appearance.wideStroke);

				if (appearance.showLine) {

					// A segment wholly above the area becomes a run along the top edge; the last
					// point is stretched to the current engine time.
					if ((prevVY <= 0) && (vy <= 0)) {
						// Both points are above the chart area

						vy = 0;
						if (i == size - 1 && timeFollowsEngine)
							vx = (int)((curTime - axisMin)/xSpan * width);

						path.lineTo(vx, vy);
						graph.drawLine(prevVX, vy, vx, vy);
					} else if ((prevVY >= height) && (vy >= height)) {
						// Both points are below the chart area

						vy = height;
						if (i == size - 1 && timeFollowsEngine)
							vx = (int)((curTime - axisMin)/xSpan * width);

						path.lineTo(vx, vy);
						graph.drawLine(prevVX, vy, vx, vy);
					} else if (appearance.interpolation == InterpolationType.INTERPOLATION_LINEAR) {
						// If interpolation is linear, perform dummy clipping

						int displacement = 0; // in pixels
						// displacement is the horizontal pixel distance to where the segment
						// crosses the edge, found by similar triangles. From (0, -20) to (40, 20):
						// 40 * -20 / -40 = 20, so the segment crosses the top at (20, 0). The
						// integer result 0 counts as no crossing.
						int interceptPos = 0; // at least one of prevVY, vy must
												// be equal to it
						boolean clip = false; // Whether clipping occured

						if (vy != prevVY) {
							if (prevVY <= 0) { // Top border clipping
								interceptPos = 0;
								displacement = (vx - prevVX) * prevVY / (prevVY - vy);
							} else if (prevVY >= height) { // Bottom clipping
								interceptPos = height;
								displacement = (vx - prevVX) * (prevVY - height) / (prevVY - vy);
							}

							if (displacement != 0) {

								clip = true;
								graph.drawLine(prevVX, interceptPos, prevVX + displacement, interceptPos);
								path.lineTo(prevVX + displacement, interceptPos);
								path.lineTo(vx, vy);

								displacement = 0;
							}

							if (vy <= 0) { // Top clipping
								interceptPos = 0;
								displacement = (vx - prevVX) * vy / (prevVY - vy);
							} else if (vy >= height) { // Bottom clipping
								interceptPos = height;
								displacement = (vx - prevVX) * (vy - height) / (prevVY - vy);
							}

							if (displacement != 0) {
								clip = true;
								graph.drawLine(vx + displacement, interceptPos, vx, interceptPos);
								path.lineTo(vx + displacement, interceptPos);
								path.lineTo(vx, interceptPos);
							}
						}

						// Neither end was clipped, so the segment is added unchanged.
						if (!clip) {
							path.lineTo(vx, vy);
						}
					} else {
						// Stepped interpolation: clamp both points to the chart area
						boolean clip = false;

						if (prevVY <= 0) { // Top clipping
							clip = true;
							prevVY = 0;
						} else if (prevVY >= height) { // Bottom clipping
							clip = true;
							prevVY = height;
						}
						if (vy <= 0) { // Top clipping
							vy = 0;
						} else if (vy >= height) { // Bottom clipping
							vy = height;
						}

						// Stepped interpolation
						path.lineTo(vx, prevVY);
						path.lineTo(vx, vy);

						// Draw horizontal line if clipping occurred
						if (clip) {
							graph.drawLine(prevVX, prevVY, vx, prevVY);
						}

						// The final step is extended flat to the current engine time.
						if (i == size - 1 && timeFollowsEngine)
							path.lineTo((int)((curTime - axisMin)/xSpan * width), vy);
					}
				}
			}
			// The unclamped coordinates carry forward, so clamping one segment does not bend the
			// next.
			prevVX = nextVX;
			prevVY = nextVY;
			i++;
		}

		graph.setStroke(appearance.stroke);
		graph.draw(path);

		if (appearance.fillArea) {
			// Closes the path down to the zero row and back to the first point's column. Alpha is
			// scaled by 0.3, so 255 becomes 76.
			path.lineTo(path.getCurrentPoint().getX(), axisY);
			path.lineTo(left, axisY);
			final double fillTransparency = 0.3;
			Color c = graph.getColor();
			c = new Color(c.getRed(), c.getGreen(), c.getBlue(), (int)(c.getAlpha() * fillTransparency));
			graph.setColor(c);

			graph.fill(path);
		}
	}
	
	@MireMexInternalAPI
	public void setIDEDrivenMode_xjal(Date start, long initialIndex) {
		// Only a LabeledAxis takes this mode; a plain Axis ignores the call.
		if(xAxis instanceof LabeledAxis) {
			((LabeledAxis)xAxis).setIDEDrivenMode(start, initialIndex);
		}
	}
	
	@MireMexInternalCodegenAPI
	@Override
	@Deprecated // Codegen
	public void restoreOwner(Object owner) {
		super.restoreOwner(owner);
		
		// The labeled X axis also receives the new owner.
		if (xAxis instanceof LabeledAxis) {
			((LabeledAxis)xAxis).restoreOwner(owner);
		}
	}
	
	@Override
	protected String getSvgTagName() {
		// Element name used for this chart when it is exported as SVG.
		return "ChartTimePlot";
	}
}
