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
     * Transient and rebuilt in readObject(), since it is only scratch space reused for every bar.
     */
    private transient Rectangle2D.Double barRect = new Rectangle2D.Double();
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
        // The superclass does not take the bar settings, so they are set here, before initAxis()
        // reads them.
        this.style.direction = barsDirection;
        this.style.scaleTypeX = scaleTypeX;
        this.style.fixedMaxX = fixedMaxX;
        this.style.barWidthRatio = barWidthRatio;
        this.style.gridPositionX = gridPositionX;
        this.style.axisColor = axisColorX;
        this.style.legendColor = axisColorVert;
        initAxis();
    }

    /**
     * Sets the scale of the chart to be fixed.
     *
     * @param fixedMax new maximum
     */
    public void setFixedScale(double fixedMax) {
        this.style.scaleTypeX = SCALE_FIXED;
        this.style.fixedMaxX = fixedMax;
        // Style first, so initAxis() validates the new maximum and rebuilds the axis.
        applyStyle(PresentationUtils.DEFAULT_STYLE);
        initAxis();
        invalidateCache();
    }

    /**
     * Refreshes this stack chart.<br>
     * Also, recalculates the scale bounds.
     */
    @Override
    public void refresh() {
        this.updateVisibility();
        // Only an auto scale follows the data; the axis always starts at 0.
        if (valueAxis != null && style.scaleTypeX == SCALE_AUTO) {
            valueAxis.setRange(0, totalSum);
        }
        super.refresh();
    }

    //Initializes the value axis
    private void initAxis() {

        // Checked for every scale type. Written as !(max >= 0), so NaN also throws; 0 passes.
        if (!(style.fixedMaxX >= 0)) {
            throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.NEGATIVE_SUM, style.fixedMaxX));
        }

        if (style.gridPositionX != GRID_NONE) {
            // The first flag is true for fixed and 100% scales, the second only for fixed.
            valueAxis = new Axis(style.direction, style.scaleTypeX != SCALE_AUTO, style.scaleTypeX == SCALE_FIXED, style.gridPositionX,
                    PresentationUtils.defaultFont(), style.axisColor, style.legendColor, true);
            valueAxis.setLabelStyle(style.tickColor, style.tickFont);
            switch (style.scaleTypeX) {
                case SCALE_AUTO:
                    break;
                case SCALE_FIXED:
                    valueAxis.setRange(0, style.fixedMaxX);
                    break;
                case SCALE_100_PERCENT:
                    // Values are shown as whole numbers followed by a percent sign over 0..100.
                    valueAxis.setFormat("#'%'");
                    valueAxis.setRange(0, 100);
                    break;
                default:
                    throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.UNKNOWN_SUM_SCALE, style.scaleTypeX));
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
        // Nothing is stacked when the sum is 0 or less; the auto scale without an axis divides by
        // it.
        if (items.size() > 0 && totalSum > 0) {
            g.setClip(0, 0, sizeX, sizeY);

            double size, offset;
            if (style.direction == NORTH || style.direction == SOUTH) {
                // Bar thickness across the stack, centered: sizeX 200, ratio 0.5 -> size 100,
                // offset 50.
                size = sizeX * style.barWidthRatio;
                offset = (sizeX - size) / 2;
            } else {
                size = sizeY * style.barWidthRatio;
                offset = (sizeY - size) / 2;
            }

            double offset2 = 0;
            DataItem item;

            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                double itemValue = item.getValue();
                double totalLength = style.direction == NORTH || style.direction == SOUTH ? sizeY : sizeX;
                switch (this.style.scaleTypeX) {
                    case SCALE_AUTO:
                        // Each item gets its share of the full length, e.g. value 30, divisor 120,
                        // sizeY 200 -> 50 px.
                        totalLength *= itemValue / (valueAxis == null ? totalSum : valueAxis.getMax());
                        break;
                    case SCALE_FIXED:
                        totalLength *= itemValue / style.fixedMaxX;
                        break;
                    case SCALE_100_PERCENT:
                        // The share multiplies the full length directly, so the stack fits only if
                        // the shares sum to at most 1.
                        totalLength *= percentages.get(i).doubleValue();
                        break;
                    default:
                        break;
                }
                double length = totalLength;
                switch (style.direction) {
                    case NORTH:
                        // NORTH stacks upward from the bottom edge, WEST leftward from the right
                        // edge; offset2 is the length already used.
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
                        throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.UNKNOWN_DIRECTION, style.direction));
                }

                // When the selection flag is set, unselected items are drawn as outlined
                // background boxes; all others use their own colors.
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

                // The next item starts where this one ends.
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
        stream.defaultReadObject();
        // Rebuilds the transient scratch rectangle, which deserialization leaves null.
        barRect = new Rectangle2D.Double();
    }

    @Override
    public void postSVGShapeSpecificAttributes(List<String> attrNames, List<String> attrValues, boolean inherited) {
        super.postSVGShapeSpecificAttributes(attrNames, attrValues, inherited);
        addBarSvgAttributes(attrNames, attrValues);
    }
}
