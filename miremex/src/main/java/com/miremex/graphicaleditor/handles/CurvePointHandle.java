/*
 * Handle for one point of a curve whose points come in groups of three: indices divisible by 3 are
 * anchors and the others are control points. getPosition stores the point's rotated, offset and
 * scaled location in position. For a control point, getBounds also stores the anchor it belongs to
 * in otherPoint and widens the bounds to include it, so paintFigure can draw the dotted link
 * between them. The first point gets a shaded dot with a cross, other anchors a centre dot, and
 * dragging runs a CurvePointMoveOperation.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.point.CurvePointMoveOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class CurvePointHandle extends PointHandle {

    private IEditable editable;
    private Point position = new Point();
    private Point otherPoint = new Point();
    private int index;
    private boolean hasControl;

    public CurvePointHandle( IEditable editable, int index ) {
        super( editable, index );
        this.editable = editable;
        this.index = index;
        // Indices 1 and 2 are control points, while 0 and 3 are anchors.
        hasControl = ( index % 3 != 0 );
    }

    @Override
    protected void paintFigure( Graphics graphics ) {
        // Draws the dotted line from this control point to its anchor, using otherPoint as last
        // set by getBounds.
        if( hasControl ) {
            graphics.setLineStyle( Graphics.LINE_DOT );
            graphics.drawLine( position.x, position.y, otherPoint.x, otherPoint.y );
            graphics.setLineStyle( Graphics.LINE_SOLID );
        }
        int h = 3;
        graphics.fillOval( position.x - h, position.y - h, 6, 6 );
        graphics.drawOval( position.x - h, position.y - h, 6, 6 );
        // The point at index 0 gets a translucent overlay in the foreground colour, then a
        // four-point cross around its centre.
        if( index == 0 ) {
            graphics.setBackgroundColor( HANDLE_FOREGROUND_COLOR );
            graphics.setAlpha( 110 );
            graphics.fillOval( position.x - h, position.y - h, 6, 6 );
            graphics.setBackgroundColor( HANDLE_BACKGROUND_COLOR );
            graphics.setAlpha( 255 );
            graphics.drawPoint( position.x - 1, position.y ); // cross
            graphics.drawPoint( position.x + 1, position.y ); // cross
            graphics.drawPoint( position.x, position.y - 1 ); // cross
            graphics.drawPoint( position.x, position.y + 1 ); // cross
        } else if( !hasControl ) {
            graphics.drawPoint( position.x, position.y );
        }
    }

    /**
     * Returns a new point, or (0, 0) when index is past the last point. For a groupable editable
     * the raw point is first rotated by the editable's rotation, then offset by the editable's
     * position and scaled.
     */
    private Point pointAt( int index ) {
        IPointable pointable = (IPointable) editable;
        if( index < pointable.getPointsCount() ) {
            PrecisionPoint p = new PrecisionPoint();
            p.setLocation( pointable.getPoint( index ) );
            if( editable instanceof AbstractGroupableEditable ) {
                Utilities.rotatePointByDegrees( p, ( (AbstractGroupableEditable) editable ).getRotation() );
            }
            p.setPreciseLocation( scale * ( p.preciseX() + ( (IPositionable) editable ).getX() ),
                    scale * ( p.preciseY() + ( (IPositionable) editable ).getY() ) );
            return p;
        }
        return new Point();
    }

    @Override
    public Point getPosition() {
        position = pointAt( index );
        return position;
    }

    @Override
    public Rectangle getBounds() {
        bounds = super.getBounds();
        if( hasControl ) {
            // Index 3k+1 belongs to the anchor before it and 3k+2 to the anchor after it. The
            // modulo wraps the last control point to anchor 0; for example, index 5 of 6 points
            // pairs with index 0.
            if( index % 3 == 1 ) {
                otherPoint = pointAt( index - 1 );
            } else {
                IPointable pointable = (IPointable) editable;
                otherPoint = pointAt( ( index + 1 ) % pointable.getPointsCount() );
            }
            // Including the anchor keeps the dotted line inside the area this handle reports.
            bounds.union( otherPoint );
        }
        return bounds;
    }

    @Override
    public boolean containsPoint( int x, int y, int tolerance ) {
        // Uses the position from the last getPosition call. Accepts offsets from the dot's top-left
        // corner from -tolerance up to, but not including, 6 + tolerance on each axis.
        int tx = x - ( position.x - 3 );
        int ty = y - ( position.y - 3 );
        int w = 6;
        int h = 6;
        if( tx >= -tolerance && tx < w + tolerance && ty >= -tolerance && ty < h + tolerance ) {
            return true;
        }
        return false;
    }

    @Override
    public Cursor getCursor() {
        return MireMexCursors.GE_HANDLE;
    }

    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return CurvePointMoveOperation.class;
    }

}
