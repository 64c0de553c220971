/*
 * Draws a resize handle set handleSize units outward from the edge or corner point it resizes, and
 * follows the editable's rotation. getPosition fills origin with that point and corner with the
 * point moved outward, both in scaled coordinates, and returns origin. getBounds calls getPosition
 * and centres its 7 by 7 box on corner, and paintFigure fills and outlines that box.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class CompoundResizeHandle extends ResizeHandle {

    private IEditable editable;
    private Point origin = new Point( 0, 0 );
    private Point corner = new Point( 0, 0 );
    /**
     * Entries 0 and 1 hold the point's offset from the editable's position; entries 2 and 3 hold
     * the same offset pushed outward by handleSize.
     */
    private double[] offsets = new double[] { 0, 0, 0, 0 };
    private int handleSize = 10;

    public CompoundResizeHandle( IEditable editable, int type ) {
        super( editable, type );
        this.editable = editable;
    }

    @Override
    protected void paintFigure( Graphics graphics ) {
        graphics.fillRectangle( bounds.x, bounds.y, bounds.width - 1, bounds.height - 1 );
        graphics.drawRectangle( bounds.x, bounds.y, bounds.width - 1, bounds.height - 1 );
    }

    public Point getPosition() {
        IResizable resizable = (IResizable) editable;
        double[] d = resizable.getCenterDelta();
        offsets[0] = d[0];
        offsets[1] = d[1];
        // Bit 1 of the type moves the point half the width from the centre, and bit 2 puts it on
        // the negative side; bits 4 and 8 do the same for the height. Type 1 with width 100, no
        // centre delta and scale 2 gives offsets[0] = 100 and offsets[2] = 110.
        if( ( getType() & 1 ) > 0 ) {
            offsets[0] += 0.5 * resizable.getWidth() * ( ( getType() & 2 ) > 0 ? -1 : +1 );
        }
        // Scaling happens before the handleSize step, so the outward gap is in scaled units and
        // does not grow with scale.
        offsets[0] *= scale;
        offsets[2] = offsets[0];
        if( ( getType() & 1 ) > 0 ) {
            offsets[2] += handleSize * ( ( getType() & 2 ) > 0 ? -1 : +1 );
        }
        if( ( getType() & 4 ) > 0 ) {
            offsets[1] += 0.5 * resizable.getHeight() * ( ( getType() & 8 ) > 0 ? -1 : +1 );
        }
        offsets[1] *= scale;
        offsets[3] = offsets[1];
        if( ( getType() & 4 ) > 0 ) {
            offsets[3] += handleSize * ( ( getType() & 8 ) > 0 ? -1 : +1 );
        }
        // Both points turn together by the editable's rotation about 0, 0, which is the editable's
        // position because the offsets are measured from it.
        if( editable instanceof IRotatable ) {
            Utilities.rotatePoints( offsets, ( (IRotatable) editable ).getRotation(), 0, 0 );
        }
        origin.x = corner.x = Utilities.getScaled( ( (IPositionable) editable ).getX(), scale );
        origin.x += (int) offsets[0];
        corner.x += (int) offsets[2];
        origin.y = corner.y = Utilities.getScaled( ( (IPositionable) editable ).getY(), scale );
        origin.y += (int) offsets[1];
        corner.y += (int) offsets[3];
        return origin;
    }

    @Override
    public Rectangle getBounds() {
        getPosition();
        int h = 3;
        bounds.x = corner.x - h;
        bounds.y = corner.y - h;
        bounds.width = 2 * h + 1;
        bounds.height = 2 * h + 1;
        return bounds;
    }

}
