/*
 * Places a small square handle at the midpoint of one edge of a chart's plot area, the region left
 * after taking off the four area margins and, when shown, the legend. getPosition works out that
 * point in chart units, multiplies it by scale and stores it in position. getBounds calls
 * getPosition to refresh position, then returns a 7 by 7 box around it, and paintFigure draws from
 * the position stored there. North and south handles get one cursor, east and west another, and
 * dragging any of them runs a ChartAreaResizeOperation.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.analysis.EditableChart;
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

    private PrecisionPoint position = new PrecisionPoint( 0, 0 );
    private int type; // 0 - north, 1 - east, 2 - south, 3 - west.

    public ChartAreaResizeHandle( EditableChart chart, int type ) {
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
        if( type == 0 || type == 2 ) {
            return MireMexCursors.GE_SIZEN;
        } else {
            return MireMexCursors.GE_SIZEW;
        }
    }

    @Override
    protected void paintFigure( Graphics graphics ) {
        int half = 3;
        // Draws a 6 by 6 square starting 3 left of and 3 above position, as last set by
        // getPosition.
        graphics.fillRectangle( position.x - half, position.y - half, 6, 6 );
        graphics.drawRectangle( position.x - half, position.y - half, 6, 6 );
    }

    @Override
    public Point getPosition() {
        // Area margins are indexed like type: 0 is the top, 1 the right, 2 the bottom and 3 the
        // left.
        double x = chart.getX();
        double y = chart.getY();

        double shift = 0;
        // A legend on a side parallel to this edge moves the midpoint by half its size through
        // shift. A legend on this edge's own side moves the whole edge inward by its full size.
        if( type == 0 ) {
            if( chart.getModel().isShowLegend() ) {
                if( chart.getLegendPlace() == PlaceEnum.WEST ) {
                    shift = chart.getLegendSize();
                } else if( chart.getLegendPlace() == PlaceEnum.EAST ) {
                    shift = -chart.getLegendSize();
                } else if( chart.getLegendPlace() == PlaceEnum.NORTH ) {
                    y = y + chart.getLegendSize();
                }
            }
            // This is the midpoint between the left edge at m3 + shift and the right edge at width
            // - m1. With x 0, width 200, m3 20 and m1 10 it is 105; a west legend of 40 makes it
            // (20 + 200 + 40 - 10) / 2 = 125, the middle of 60 to 190.
            x = x + ( chart.getAreaMargin( 3 ) + chart.getWidth() + shift - chart.getAreaMargin( 1 ) ) / 2;
            y = y + chart.getAreaMargin( 0 );
        } else if( type == 1 ) {
            if( chart.getModel().isShowLegend() ) {
                if( chart.getLegendPlace() == PlaceEnum.NORTH ) {
                    shift = chart.getLegendSize();
                } else if( chart.getLegendPlace() == PlaceEnum.SOUTH ) {
                    shift = -chart.getLegendSize();
                } else if( chart.getLegendPlace() == PlaceEnum.EAST ) {
                    x = x - chart.getLegendSize();
                }
            }
            // The east edge sits at the width minus the right margin, already moved left above
            // when the legend is on the east.
            x = x + ( chart.getWidth() - chart.getAreaMargin( 1 ) );
            y = y + ( chart.getAreaMargin( 0 ) + chart.getHeight() + shift - chart.getAreaMargin( 2 ) ) / 2;
        } else if( type == 2 ) {
            if( chart.getModel().isShowLegend() ) {
                if( chart.getLegendPlace() == PlaceEnum.WEST ) {
                    shift = chart.getLegendSize();
                } else if( chart.getLegendPlace() == PlaceEnum.EAST ) {
                    shift = -chart.getLegendSize();
                } else if( chart.getLegendPlace() == PlaceEnum.SOUTH ) {
                    y = y - chart.getLegendSize();
                }
            }
            x = x + ( chart.getAreaMargin( 3 ) + chart.getWidth() + shift - chart.getAreaMargin( 1 ) ) / 2;
            // The south edge sits at the height minus the bottom margin, already moved up above
            // when the legend is on the south.
            y = y + ( chart.getHeight() - chart.getAreaMargin( 2 ) );
        } else {
            if( chart.getModel().isShowLegend() ) {
                if( chart.getLegendPlace() == PlaceEnum.NORTH ) {
                    shift = chart.getLegendSize();
                } else if( chart.getLegendPlace() == PlaceEnum.SOUTH ) {
                    shift = -chart.getLegendSize();
                } else if( chart.getLegendPlace() == PlaceEnum.WEST ) {
                    x = x + chart.getLegendSize();
                }
            }
            // The west edge sits at the left margin, already moved right above when the legend is
            // on the west.
            x = x + chart.getAreaMargin( 3 );
            y = y + ( chart.getAreaMargin( 0 ) + chart.getHeight() + shift - chart.getAreaMargin( 2 ) ) / 2;
        }

        // Scaling comes last because margins, legend size and chart position are all in unscaled
        // chart units.
        position.setPreciseLocation( x * scale, y * scale );
        return position;
    }

    @Override
    public Rectangle getBounds() {
        getPosition();
        int h = 3;
        // Rounds the position up to whole pixels and centres a 7 by 7 box on it: 3 on each side
        // plus the centre pixel.
        bounds.x = (int) Math.ceil( position.x ) - h;
        bounds.y = (int) Math.ceil( position.y ) - h;
        bounds.width = 2 * h + 1;
        bounds.height = 2 * h + 1;
        return bounds;
    }

}
