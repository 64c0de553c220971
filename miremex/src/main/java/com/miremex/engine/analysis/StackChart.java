/*
 * Draws a single stacked bar in which each item's value becomes one segment, laid end to end along
 * the bar direction. The constructor and setFixedScale() store the scale settings and call
 * initAxis(), which validates the fixed maximum and builds the optional value axis. refresh() sets
 * an auto axis to 0 up to totalSum before the base refresh. paintBackground() turns each value
 * into a length using the chosen scale and stacks the segments by adding up an offset.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * This chart composes a summed value of different items and draws them stacked on each other.<br>
 */
public class StackChart extends Chart1DSum {

    private static final long serialVersionUID = -3894497970184958190L;
    /**
     * This is a scratch rectangle reused for every segment in each paint. It is transient, so
     * readObject() must recreate it after deserialization, or painting would find it null.
     */
    private transient Rectangle2D.Double barRect = new Rectangle2D.Double();
    /**
     * Null when the grid position is GRID_NONE; the paint and refresh paths check for that before
     * using it.
     */
    private Axis valueAxis;

    public StackChart(Presentable owner, boolean enabled, double locX, double locY, double sizeX, double sizeY,
                      Color backgroundColor, Color borderColor, double marginLeft, double marginTop, double marginRight,
                      double marginBottom, Color titleColor, Color captionColor, Color gridColor,
                      double tickFontSize, Direction itemsDirection, Direction barsDirection,
                      ScaleType scaleTypeX, double fixedMaxX,
                      double barWidthRatio, GridPosition gridPositionX, Color axisColorX, Color axisColorVert,
                      List<DataItem> items, List<String> legendCaptions, List<Color> itemColors) {
        super(owner, enabled, locX, locY, sizeX, sizeY, backgroundColor, borderColor, marginLeft, marginTop,
                marginRight, marginBottom, titleColor, captionColor, gridColor, tickFontSize, itemsDirection,
                items, legendCaptions, itemColors);
        this.style.barDirection = barsDirection;
        this.style.scaleType = scaleTypeX;
        this.style.scaleMaximum = fixedMaxX;
        this.style.barWidth = barWidthRatio;
        this.style.gridPosition = gridPositionX;
        this.style.gridLineColor = axisColorX;
        this.style.gridTextColor = axisColorVert;
        // initAxis() runs after all the style fields are set, because it reads the direction,
        // scale type, maximum and colours from them.
        initAxis();
    }

    /**
     * Sets the scale of the chart to be fixed.
     *
     * @param fixedMax new maximum
     */
    public void setFixedScale(double fixedMax) {
        // No range check happens here; initAxis() rejects a negative or NaN maximum, but only
        // after the style has already been changed.
        this.style.scaleType = SCALE_FIXED;
        this.style.scaleMaximum = fixedMax;
        markDirty(PresentationUtils.SCALE_CHANGED);
        initAxis();
        invalidateCache();
    }

    /**
     * Refreshes this stack chart.<br>
     * Also, recalculates the scale bounds.
     */
    @Override
    public void refresh() {
        // Visibility is updated before the range is set, so an auto axis can pick up the totalSum
        // the base class keeps.
        this.updateVisibility();
        if (valueAxis != null && style.scaleType == SCALE_AUTO) {
            valueAxis.setRange(0, totalSum);
        }
        super.refresh();
    }

    //Initializes the value axis
    private void initAxis() {

        // The negated test rejects NaN as well as negative values. A maximum of zero passes.
        if (!(style.scaleMaximum >= 0)) {
            throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.NEGATIVE_SUM, style.scaleMaximum));
        }

        if (style.gridPosition != GRID_NONE) {
            // The axis lies along the bar direction. Its first flag is true for both the fixed and
            // percentage scales, and its second flag is true only for the fixed scale.
            valueAxis = new Axis(style.barDirection, style.scaleType != SCALE_AUTO, style.scaleType == SCALE_FIXED, style.gridPosition,
                    PresentationUtils.defaultFont(), style.gridLineColor, style.gridTextColor, true);
            valueAxis.setLabelStyle(style.tickColor, style.tickFont);
            switch (style.scaleType) {
                case SCALE_AUTO:
                    break;
                case SCALE_FIXED:
                    valueAxis.setRange(0, style.scaleMaximum);
                    break;
                case SCALE_100_PERCENT:
                    // The percentage scale always runs from 0 to 100, with a literal percent sign
                    // added to each tick label.
                    valueAxis.setFormat("#'%'");
                    valueAxis.setRange(0, 100);
                    break;
                default:
                    throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.UNKNOWN_SUM_SCALE, style.scaleType));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paintBackground(Graphics2D g, int sizeX, int sizeY) {
        super.paintBackground(g, sizeX, sizeY);
        if (valueAxis != null) {
            valueAxis.setSize(sizeX, sizeY);
        }
        // Nothing is stacked when there are no items or the total is not positive, which also
        // avoids dividing by totalSum when it is zero.
        if (items.size() > 0 && totalSum > 0) {
            g.setClip(0, 0, sizeX, sizeY);

            double size, offset;
            if (style.barDirection == NORTH || style.barDirection == SOUTH) {
                // The bar fills a fraction of the cross-axis size given by style.barWidth and is
                // centred; for example, sizeX 100 with barWidth 0.5 gives a width of 50 and an
                // offset of 25.
                size = sizeX * style.barWidth;
                offset = (sizeX - size) / 2;
            } else {
                size = sizeY * style.barWidth;
                offset = (sizeY - size) / 2;
            }

            double offset2 = 0;
            DataItem item;

            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                double itemValue = item.getValue();
                double totalLength = style.barDirection == NORTH || style.barDirection == SOUTH ? sizeY : sizeX;
                switch (this.style.scaleType) {
                    case SCALE_AUTO:
                        // Each segment gets a share of the full length. For example, with sizeY
                        // 200, a fixed maximum of 50 and a value of 10, the segment is 40 pixels
                        // long; the percentage case multiplies by the stored percentage value
                        // directly.
                        totalLength *= itemValue / (valueAxis == null ? totalSum : valueAxis.getMax());
                        break;
                    case SCALE_FIXED:
                        totalLength *= itemValue / style.scaleMaximum;
                        break;
                    case SCALE_100_PERCENT:
                        totalLength *= percentages.get(i).doubleValue();
                        break;
                    default:
                        break;
                }
                double length = totalLength;
                switch (style.barDirection) {
                    case NORTH:
                        // NORTH bars grow upward from the bottom edge. With sizeY 200 and segments
                        // of 40 and 60, the first spans y 160 to 200 and the second starts at 200
                        // - 40 - 60 = 100.
                        barRect.setRect(offset, sizeY - offset2 - length, size, length);
                        break;
                    case SOUTH:
                        barRect.setRect(offset, offset2, size, length);
                        break;
                    case EAST:
                        barRect.setRect(offset2, offset, length, size);
                        break;
                    case WEST:
                        barRect.setRect(sizeX - offset2 - length, offset, length, size);
                        break;
                    default:
                        throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.UNKNOWN_DIRECTION, style.barDirection));
                }

                // Unselected segments are dimmed to a background fill with a light outline only
                // when allSelected() is true; otherwise every segment uses its own colour.
                if (!isItemSelected(i) && allSelected()) {
                    g.setColor(DEFAULT_BACKGROUND);
                    g.fill(barRect);
                    g.setColor(LIGHT_BACKGROUND);
                    g.setStroke(PresentationUtils.defaultStroke());
                    g.draw(barRect);
                } else {
                    g.setColor(this.itemColors.get(i));
                    g.fill(barRect);
                }

                // The running offset is what stacks the segments: each one starts where the
                // previous one ended.
                offset2 += length;

            }
            g.setClip(null);
        }

        if (valueAxis != null) {
            valueAxis.paint(g);
        }
    }

    /**
     * Returns the name of top-level tag of the SVG node corresponding to this object.
     *
     * @return "ChartStack" as the tag name.
     */
    @Override
    protected String getSvgTagName() {
        return "ChartStack";
    }

    /**
     * Sets up the barRect object.
     *
     * @param stream object input stream.
     * @throws java.io.IOException            whenever an I/O error occurs.
     * @throws java.lang.ClassNotFoundException whenever class not found.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // The transient rectangle is recreated after the default fields are read.
        stream.defaultReadObject();
        barRect = new Rectangle2D.Double();
    }

    @Override
    public void postSVGShapeSpecificAttributes(List<String> attrNames, List<String> attrValues, boolean inherited) {
        super.postSVGShapeSpecificAttributes(attrNames, attrValues, inherited);
        // The bar attributes are added after the inherited ones, so they follow the base
        // attributes in the SVG output.
        addBarSvgAttributes(attrNames, attrValues);
    }
}
