/*
 * Locates and draws a small square handle at the midpoint of one edge of a chart's plot area. The
 * plot area is the chart frame inset by the four area margins, and is shifted further by the
 * legend size when the legend is shown. getPosition works in model units from the chart's
 * position, size, margins and legend, then multiplies by the scale into the position field.
 * getBounds refreshes that field before boxing it, and paintFigure draws from the same field, so
 * painting relies on a recent getPosition call. Drags are run by ChartAreaResizeOperation.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.analysis.EditableChart;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.ChartAreaResizeOperation;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class ChartAreaResizeHandle extends AbstractHandle {

    private EditableChart chart;
    /**
     * getPosition returns this same instance every time, so a caller that keeps it sees it change
     * on the next call.
     */
    private PrecisionPoint position = new PrecisionPoint(0, 0);
    // edge of the chart area: 0 - top, 1 - right, 2 - bottom, 3 - left
    private int type;

    public ChartAreaResizeHandle(EditableChart chart, int type) {
        this.chart = chart;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return ChartAreaResizeOperation.class;
    }

    @Override
    public Cursor getCursor() {
        // The right and left edges (1, 3), and any value other than 0 or 2, get GE_SIZEW; the top
        // and bottom edges get GE_SIZEN.
        if (type != 0 && type != 2) {
            return MireMexCursors.GE_SIZEW;
        } else {
            return MireMexCursors.GE_SIZEN;
        }
    }

    @Override
    protected void paintFigure(Graphics g) {
        // m is the half-size, so the square spans 6 pixels around position; getBounds makes its
        // box 7 pixels wide so the outline's far edges stay inside it.
        int m = 3;
        g.fillRectangle(position.x - m, position.y - m, m * 2, m * 2);
        g.drawRectangle(position.x - m, position.y - m, m * 2, m * 2);
    }

    @Override
    public Point getPosition() {
        double x = chart.getX();
        double y = chart.getY();
        double legendS = 0.0;

        double hx, hy;

        // Top edge: a west or east legend narrows the horizontal span, so the midpoint moves by
        // half the legend size; a north legend pushes the edge down by the full legend size.
        if (this.type == 0) {
            if (chart.getModel().isShowLegend()) {
                if (chart.getLegendPlace() == PlaceEnum.WEST) {
                    legendS = chart.getLegendSize();
                } else if (chart.getLegendPlace() == PlaceEnum.EAST) {
                    legendS = -chart.getLegendSize();
                } else if (chart.getLegendPlace() == PlaceEnum.NORTH) {
                    y += chart.getLegendSize();
                }
            }
            // Example with x 0, width 200, left margin 20, right margin 10 and a west legend of
            // 40: hx = (20 + 200 + 40 - 10) / 2 = 125, halfway between 60 and 190.
            hx = x + (chart.getAreaMargin(3) + chart.getWidth() + legendS - chart.getAreaMargin(1)) / 2.0;
            hy = y + chart.getAreaMargin(0);
        } else if (this.type == 1) {
            // Right edge: a north or south legend shifts the vertical midpoint by half its size,
            // and an east legend moves the edge left by its full size.
            if (chart.getModel().isShowLegend()) {
                if (chart.getLegendPlace() == PlaceEnum.NORTH) {
                    legendS = chart.getLegendSize();
                } else if (chart.getLegendPlace() == PlaceEnum.SOUTH) {
                    legendS = -chart.getLegendSize();
                } else if (chart.getLegendPlace() == PlaceEnum.EAST) {
                    x -= chart.getLegendSize();
                }
            }

            hx = x + (chart.getWidth() - chart.getAreaMargin(1));
            hy = y + (chart.getAreaMargin(0) + chart.getHeight()
                    + legendS - chart.getAreaMargin(2)) / 2.0;

        } else if (this.type == 2) {
            // Bottom edge: this mirrors the top edge, with a south legend pulling the edge up
            // instead.
            if (chart.getModel().isShowLegend()) {
                if (chart.getLegendPlace() == PlaceEnum.WEST) {
                    legendS = chart.getLegendSize();
                } else if (chart.getLegendPlace() == PlaceEnum.EAST) {
                    legendS = -chart.getLegendSize();
                } else if (chart.getLegendPlace() == PlaceEnum.SOUTH) {
                    y -= chart.getLegendSize();
                }
            }

            hx = x + (chart.getAreaMargin(3) + chart.getWidth() + legendS - chart.getAreaMargin(1)) / 2.0;
            hy = y + (chart.getHeight() - chart.getAreaMargin(2));
        } else {
            // Left edge, which is also used for any type above 2: a west legend moves the edge
            // right by its size.
            if (chart.getModel().isShowLegend()) {
                if (chart.getLegendPlace() == PlaceEnum.NORTH) {
                    legendS = chart.getLegendSize();
                } else if (chart.getLegendPlace() == PlaceEnum.SOUTH) {
                    legendS = -chart.getLegendSize();
                } else if (chart.getLegendPlace() == PlaceEnum.WEST) {
                    x += chart.getLegendSize();
                }
            }

            hx = x + chart.getAreaMargin(3);
            hy = y + (chart.getAreaMargin(0) + chart.getHeight() + legendS - chart.getAreaMargin(2)) / 2.0;
        }

        // Scaling is applied last, so the handle follows the zoom while all the legend and margin
        // arithmetic stays in model units.
        position.setPreciseLocation(hx * scale, hy * scale);

        return position;
    }

    @Override
    public Rectangle getBounds() {
        // getPosition refreshes position so that the box follows the chart's current geometry.
        getPosition();
        int m = 3;
        // Math.ceil rounds the fractional screen point up before the 3-pixel half-size is
        // subtracted.
        bounds.x = (int) Math.ceil(position.x) - m;
        bounds.y = (int) Math.ceil(position.y) - m;
        bounds.width = m * 2 + 1;
        bounds.height = m * 2 + 1;
        return bounds;
    }
}
