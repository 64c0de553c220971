/*
 * Places a resize handle whose square is drawn a fixed 10 pixels outside the edge or corner of the
 * shape it controls. getPosition still reports the point on the edge itself. That method builds
 * both points as offsets from the shape's centre delta, turns them with the shape when the shape
 * is rotatable, and adds the scaled shape position. getBounds calls getPosition and centres a
 * 7-pixel box on the outer point, and paintFigure fills that box.
 */
package com.miremex.graphicaleditor.handles.resize;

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
    private Point point = new Point(0, 0);
    private Point corner = new Point(0, 0);
    /**
     * Index 0 and 1 hold the edge point and index 2 and 3 the pushed-out point, as x,y pairs, so
     * one rotatePoints call turns both.
     */
    private double[] offsets = {0,0,0,0};
    private int spacing = 10;

    public CompoundResizeHandle(IEditable editable, int type) {
        super(editable, type);
        this.editable = editable;
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        g.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
    }

    @Override
    public Point getPosition() {
        IResizable re = (IResizable) editable;

        double[] dd = re.getCenterDelta();

        offsets[0] = dd[0];
        offsets[1] = dd[1];

        // Bit 1 enables a horizontal offset of half the width, and bit 2 flips it to the negative
        // side; bits 4 and 8 do the same vertically. Example: type 5, width 100, height 60, zero
        // delta and scale 1 give an edge point of (50, 30) and an outer point of (60, 40).
        if ((getType() & 1) > 0) {
            offsets[0] += 0.5 * re.getWidth() * ((getType() & 2) > 0 ? -1 : 1);
        }

        // Scaling happens before spacing is added, so the gap stays 10 screen pixels at any zoom.
        offsets[0] *= scale;
        offsets[2] = offsets[0];

        if ((getType() & 1) > 0) {
            offsets[2] += spacing * ((getType() & 2) > 0 ? -1 : 1);
        }

        if ((getType() & 4) > 0) {
            offsets[1] += 0.5 * re.getHeight() * ((getType() & 8) > 0 ? -1 : 1);
        }

        offsets[1] *= scale;
        offsets[3] = offsets[1];

        if ((getType() & 4) > 0) {
            offsets[3] += spacing * ((getType() & 8) > 0 ? -1 : 1);
        }


        if (editable instanceof IRotatable) {
            Utilities.rotatePoints(offsets, ((IRotatable) editable).getRotation(), 0, 0);
        }

        // Offsets are truncated to int when they are added to the scaled position.
        point.x = corner.x = Utilities.getScaled(((IPositionable) editable).getX(), scale);
        point.x += (int) offsets[0];
        corner.x += (int) offsets[2];
        point.y = corner.y = Utilities.getScaled(((IPositionable) editable).getY(), scale);
        point.y += (int) offsets[1];
        corner.y += (int) offsets[3];

        return point;
    }

    @Override
    public Rectangle getBounds() {
        getPosition();
        int m = 3;
        bounds.x = corner.x - m;
        bounds.y = corner.y - m;
        bounds.width = (m << 1) + 1;
        bounds.height = bounds.width;
        return bounds;
    }
}
