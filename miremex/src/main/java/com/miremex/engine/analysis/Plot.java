/*
 * Draws a scatter plot of one or more data sets on two numeric scales, where each scale either
 * follows the data or keeps a fixed range. The constructor stores the horizontal scale settings
 * and builds the axes through initAxes(); the fixed-range setters validate their input, update the
 * style, and rebuild the axes. refresh() scans every data set for its finite extremes and hands
 * them to any auto-scaled axis before deferring to the base class. paintBackground() then maps
 * each data point into pixel space using either those axes or the fixed ranges, and draws lines,
 * steps and point markers for each series.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

/**
 * This class represents the scatter plot chart. Plot has two scales: horizontal and vertical.
 * Each scale can be auto or fixed.
 */
public class Plot extends Chart2DPlot {

    private static final long serialVersionUID = -3081404804951469020L;

    /**
     * Data bounds gathered by refresh(); they are used as the scale in paintBackground() only when
     * an auto scale has no axis object.
     */
    private double minX, maxX, minY, maxY;
    /**
     * Built by initAxes() only when the grid position is not GRID_NONE, so it can be null; every
     * use checks for that.
     */
    private Axis horizontalAxis;
    private Axis verticalAxis;

    public Plot(Presentable owner, boolean enabled, double locX, double locY, double sizeX, double sizeY,
                Color backgroundColor, Color borderColor, double marginLeft, double marginTop,
                double marginRight, double marginBottom, Color titleColor, Color captionColor,
                Color gridColor, double tickFontSize, Direction scaleDirection, ScaleType scaleTypeX,
                double fixedMinX, double fixedMaxX, ScaleType scaleTypeY, double fixedMinY, double fixedMaxY,
                GridPosition gridPositionX, GridPosition gridPositionY, Color axisColorX, Color axisColorY,
                List<DataSet> dataSets, List<String> header, List<com.miremex.engine.analysis.Chart2DPlot.Appearance> appearances) {
        super(owner, enabled, locX, locY, sizeX, sizeY, backgroundColor, borderColor, marginLeft, marginTop,
                marginRight, marginBottom, titleColor, captionColor, gridColor, tickFontSize, scaleDirection,
                scaleTypeY, fixedMinY, fixedMaxY, gridPositionX, gridPositionY, axisColorX, axisColorY, dataSets,
                header, appearances);
        // The horizontal scale settings go to the style before initAxes() runs, because initAxes()
        // reads them to validate the fixed range and set up the axis.
        this.style.scaleTypeX = scaleTypeX;
        this.style.fixedMinX = fixedMinX;
        this.style.fixedMaxX = fixedMaxX;

        initAxes();

    }

    /**
     * Sets the fixed scale range for horizontal axis.<br>
     * Will automatically change X scale type to FIXED.
     *
     * @param fixedMin new minimum
     * @param fixedMax new maximum
     */
    public void setFixedHorizontalScale(double fixedMin, double fixedMax) {
        // The range is checked before the style is updated, and initAxes() then rebuilds the
        // horizontal axis from it.
        if (!(fixedMin < fixedMax)) {
            // The negated comparison also rejects NaN bounds and equal bounds, such as (5, 5).
            throw ExceptionFactory.create(owner, ErrorMessages.FIXED_X_RANGE);
        }
        this.style.scaleTypeX = SCALE_FIXED;
        this.style.fixedMinX = fixedMin;
        this.style.fixedMaxX = fixedMax;
        // Marking the scale change and invalidating the cache after the rebuild lets the next
        // paint use the new range.
        markDirty(PresentationUtils.SCALE_CHANGED);
        initAxes();
        invalidateCache();
    }

    @Override
    public void setFixedVerticalScale(double min, double max) {
        // Uses the same NaN-rejecting test as the horizontal setter, and checks before the base
        // class stores anything.
        if (!(min < max)) {
            throw ExceptionFactory.create(owner, ErrorMessages.FIXED_Y_RANGE);
        }
        super.setFixedVerticalScale(min, max);
        // The axes are rebuilt after the base class has updated the vertical style values, so the
        // new vertical axis picks up the new range.
        initAxes();
        invalidateCache();
    }

    /**
     * Refreshes the plot.<br>
     * Also, recalculates the scale bounds
     */
    @Override
    public void refresh() {
        // The bounds start at the opposite infinities so that the first finite value replaces
        // them. With no data sets, or only infinite extremes, they keep these start values.
        minX = Double.POSITIVE_INFINITY;
        maxX = Double.NEGATIVE_INFINITY;
        minY = Double.POSITIVE_INFINITY;
        maxY = Double.NEGATIVE_INFINITY;
        //Set up bounds
        for (int i = 0; i < items.size(); i++) {
            DataSet set = items.get(i);
            // A data set's extreme is skipped when it is the matching infinity, so one unbounded
            // set does not stretch the whole scale.
            if (set.getXMin() < minX && set.getXMin() != Double.NEGATIVE_INFINITY) {
                minX = set.getXMin();
            }
            if (set.getXMax() > maxX && set.getXMax() != Double.POSITIVE_INFINITY) {
                maxX = set.getXMax();
            }
            if (set.getYMin() < minY && set.getYMin() != Double.NEGATIVE_INFINITY) {
                minY = set.getYMin();
            }
            if (set.getYMax() > maxY && set.getYMax() != Double.POSITIVE_INFINITY) {
                maxY = set.getYMax();
            }
        }
        // Only auto scales take the data bounds; a fixed axis keeps the range that initAxes() gave
        // it.
        if (horizontalAxis != null && style.scaleTypeX != SCALE_FIXED) {
            horizontalAxis.setRange(minX, maxX);
        }
        if (verticalAxis != null && style.scaleTypeY != SCALE_FIXED) {
            verticalAxis.setRange(minY, maxY);
        }
        // The base refresh runs last so that it sees the axis ranges already updated.
        super.refresh();
    }

    //Initializes axes
    private void initAxes() {

        // This repeats the setter's range check because the constructor also reaches here, and it
        // covers the vertical range that the base class stores.
        if (style.scaleTypeX == SCALE_FIXED && !(style.fixedMinX < style.fixedMaxX)) {
            throw ExceptionFactory.create(owner, ErrorMessages.FIXED_X_RANGE);
        }
        if (style.scaleTypeY == SCALE_FIXED && !(style.fixedMinimumY < style.fixedMaximumY)) {
            throw ExceptionFactory.create(owner, ErrorMessages.FIXED_Y_RANGE);
        }

        if (style.gridPosition != GRID_NONE) {
            // Each call creates a new Axis, replacing any earlier one. For a fixed scale, the two
            // boolean flags are true and the range is set straight away; for an auto scale the
            // range waits until refresh().
            horizontalAxis = new Axis(EAST, style.scaleTypeX == SCALE_FIXED, style.scaleTypeX == SCALE_FIXED, style.gridPosition,
                    PresentationUtils.defaultFont(), style.gridLineColor, style.gridTextColor, true);
            horizontalAxis.setLabelStyle(style.tickColor, style.tickFont);
            switch (style.scaleTypeX) {
                case SCALE_AUTO:
                    break;
                case SCALE_FIXED:
                    horizontalAxis.setRange(style.fixedMinX, style.fixedMaxX);
                    break;
                default:
                    // Any scale type other than auto or fixed is rejected, so a plot never ends up
                    // with an axis whose range nothing sets.
                    throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.UNKNOWN_X_SCALE, style.scaleTypeX));
            }
        }
        if (style.gridPositionY != GRID_NONE) {
            verticalAxis = new Axis(NORTH, style.scaleTypeY == SCALE_FIXED, style.scaleTypeY == SCALE_FIXED, style.gridPositionY,
                    PresentationUtils.defaultFont(), style.gridLineColor, style.gridTextColor, true);
            verticalAxis.setLabelStyle(style.tickColor, style.tickFont);
            switch (style.scaleTypeY) {
                case SCALE_AUTO:
                    break;
                case SCALE_FIXED:
                    verticalAxis.setRange(style.fixedMinimumY, style.fixedMaximumY);
                    break;
                default:
                    throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.UNKNOWN_Y_SCALE, style.scaleTypeY));
            }
        }
    }

    @Override
    @Deprecated
    protected void paintBackground(Graphics2D g, int sizeX, int sizeY) {
        super.paintBackground(g, sizeX, sizeY);
        if (horizontalAxis != null) {
            // The axes are resized on every paint so their tick layout matches the current drawing
            // area before the series are mapped.
            horizontalAxis.setSize(sizeX, sizeY);
        }
        if (verticalAxis != null) {
            verticalAxis.setSize(sizeX, sizeY);
        }
        if (items.size() > 0) {
            // Series are clipped to the plot area; lines that run past the edge are cut off rather
            // than drawn over the margins.
            g.setClip(0, 0, sizeX, sizeY);

            double xMinScale = 0.0, yMinScale = 0.0;
            double xRange = 0.0, yRange = 0.0;
            switch (style.scaleTypeX) {
                case SCALE_AUTO:
                    // An auto scale prefers the axis range over the raw data bounds, so the data
                    // lines up with the ticks the axis paints.
                    xMinScale = horizontalAxis == null ? minX : horizontalAxis.getMin();
                    xRange = (horizontalAxis == null ? maxX : horizontalAxis.getMax()) - xMinScale;
                    break;
                case SCALE_FIXED:
                    xMinScale = style.fixedMinX;
                    xRange = style.fixedMaxX - style.fixedMinX;
                    break;
                default:
                    break;
            }
            switch (style.scaleTypeY) {
                case SCALE_AUTO:
                    yMinScale = verticalAxis == null ? minY : verticalAxis.getMin();
                    yRange = (verticalAxis == null ? maxY : verticalAxis.getMax()) - yMinScale;
                    break;
                case SCALE_FIXED:
                    yMinScale = style.fixedMinimumY;
                    yRange = style.fixedMaximumY - style.fixedMinimumY;
                    break;
                default:
                    break;
            }
            // When allSelected() is true, the unselected series are drawn first in the background
            // colour, and the selected ones are drawn afterwards so they stay on top.
            if (!allSelected()) {
                for (int i = 0; i < items.size(); i++) {
                    drawSeries(g, i, false, xMinScale, xRange,
                            yMinScale, yRange, sizeX, sizeY);
                }
            } else {
                for (int i = 0; i < items.size(); i++) {
                    if (!isItemSelected(i)) {
                        drawSeries(g, i, true, xMinScale, xRange,
                                yMinScale, yRange, sizeX, sizeY);
                    }
                }
                for (int i = 0; i < items.size(); i++) {
                    if (isItemSelected(i)) {
                        drawSeries(g, i, false, xMinScale, xRange,
                                yMinScale, yRange, sizeX, sizeY);
                    }
                }
            }
            g.setClip(null);
        }
        // The axes are painted after the series, so ticks and labels sit above the data.
        if (horizontalAxis != null) {
            horizontalAxis.paint(g);
        }
        if (verticalAxis != null) {
            verticalAxis.paint(g);
        }
    }

    /**
     * Maps data to pixels as (x - xMinScale) / xRange * sizeX, and flips y so larger values rise.
     * For example, with xMinScale 0, xRange 10 and sizeX 200, x = 2.5 gives 50. With yMinScale 0,
     * yRange 10 and sizeY 100, y = 2.5 gives 100 - 25 = 75.
     */
    private void drawSeries(Graphics2D g, int ind, boolean selected, double xMinScale, double xRange,
                            double yMinScale, double yRange, int sizeX, int sizeY) {
        DataSet ds = items.get(ind);
        Appearance appearance = appearances.get(ind);
        int n = ds.size();
        // An empty data set draws nothing, and the early return keeps getX(0) from being read.
        if (n == 0) {
            return;
        }
        // The selected flag here means "draw dimmed": the series is painted in the background
        // colour instead of its own colour.
        g.setColor(selected ? DEFAULT_BACKGROUND : appearance.color);
        g.setStroke(appearance.stroke);
        int m = 0;
        int x0 = (int) ((ds.getX(m) - xMinScale) / xRange * sizeX);
        int y0 = (int) (sizeY - (ds.getY(m) - yMinScale) / yRange * sizeY);
        if (appearance.pointStyle != POINT_NONE &&
                isWithinBounds(x0, y0, sizeX, sizeY)) {
            drawPoint(g, x0, y0, appearance.pointStyle);
        }
        int x1;
        int y1;
        for (int i = 0; i < n - 1; i++) {
            x1 = (int) ((ds.getX(++m) - xMinScale) / xRange * sizeX);
            y1 = (int) (sizeY - (ds.getY(m) - yMinScale) / yRange * sizeY);

            // A point that lands on the same pixel as the previous one draws neither a line nor a
            // marker, which avoids redrawing dense data.
            if (x1 != x0 || y1 != y0) {
                if (appearance.showLine) {
                    // A segment is drawn when at least one end lies inside the area; the clip set
                    // by the caller trims the rest.
                    if (isWithinBounds(x0, y0, sizeX, sizeY) || isWithinBounds(x1, y1, sizeX, sizeY)) {
                        if (appearance.interpolation == INTERPOLATION_LINEAR) {
                            g.drawLine(x0, y0, x1, y1);
                        } else {
                            // Without linear interpolation, the segment is a step: horizontal at
                            // the old y first, then vertical to the new y.
                            g.drawLine(x0, y0, x1, y0);
                            g.drawLine(x1, y0, x1, y1);
                        }
                    }
                }
                if (appearance.pointStyle != POINT_NONE &&
                        isWithinBounds(x1, y1, sizeX, sizeY)) {
                    drawPoint(g, x1, y1, appearance.pointStyle);
                }
            }
            // The previous point moves forward even when a duplicate pixel was skipped, so the
            // next segment starts from the last mapped point.
            x0 = x1;
            y0 = y1;
        }
    }

    /**
     * Returns the name of top-level tag of the SVG node corresponding to this object.
     *
     * @return "ChartPlot" as the tag name.
     */
    @Override
    protected String getSvgTagName() {
        return "ChartPlot";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void addScaleSvgAttributes(List<String> attrNames, List<String> attrValues) {
        // Only the scale type is written for an auto scale; the min and max attributes appear only
        // for fixed scales.
        PresentationUtils.appendAttribute(attrNames, attrValues, "scale-type-x", style.scaleTypeX);
        if (style.scaleTypeX == SCALE_FIXED) {
            PresentationUtils.appendAttribute(attrNames, attrValues, "scale-min-x", style.fixedMinX);
            PresentationUtils.appendAttribute(attrNames, attrValues, "scale-max-x", style.fixedMaxX);
        }
        PresentationUtils.appendAttribute(attrNames, attrValues, "scale-type-y", style.scaleTypeY);
        if (style.scaleTypeY == SCALE_FIXED) {
            PresentationUtils.appendAttribute(attrNames, attrValues, "scale-min-y", style.fixedMinimumY);
            PresentationUtils.appendAttribute(attrNames, attrValues, "scale-max-y", style.fixedMaximumY);
        }
    }

}
