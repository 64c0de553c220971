/*
 * Places and paints a small square handle for resizing a multi-object selection. getPosition
 * starts from the editable's centre delta and adds half the width or height wherever the type has
 * the E or S bit. It builds two points: startPoint on the selection edge, and endPoint a further
 * handleSize pixels outward. Both are rotated with the selection. getBounds calls getPosition and
 * centres a 7 by 7 pixel box on endPoint, so the drawn box sits off the edge point that
 * getPosition returns.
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

/**
 * Resize handle for multiple objects selection
 */
public class GroupResizeHandle extends ResizeHandle {

    private IEditable editable;
    private Point startPoint = new Point(0, 0);
    private Point endPoint = new Point(0, 0);

    /**
     * Slots 0 and 1 hold the start offset and slots 2 and 3 the end offset; the whole array is
     * passed to rotatePoints.
     */
    private double[] offsets = {0, 0, 0, 0};

    private int handleSize = 10;

    public GroupResizeHandle(IEditable editable, int type) {
        super(editable, type);
        this.editable = editable;
    }

    protected void paintFigure(Graphics graphics) {
        graphics.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        graphics.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
    }

    public Point getPosition() {
        IResizable editable = (IResizable) this.editable;
        double[] dLT = editable.getCenterDelta();

        offsets[0] = dLT[0];
        offsets[1] = dLT[1];

        // HANDLE_E and HANDLE_S have the same bit values as MASK_HORIZONTAL and MASK_VERTICAL, so
        // they serve as axis tests here. Example: type HANDLE_E, width 80, zero centre delta and
        // scale 1 give offsets[0] 40 and offsets[2] 50.
        if ((getType() & HANDLE_E) > 0) {
            offsets[0] += (editable.getWidth()) * 0.5 * ((getType() & MASK_HORIZONTAL_INVERTED) > 0 ? -1 : 1);
        }
        offsets[0] *= scale;

        offsets[2] = offsets[0];
        if ((getType() & HANDLE_E) > 0) {
            // handleSize is added after scaling, so the gap between the two points stays 10 screen
            // pixels at any zoom.
            offsets[2] += handleSize * ((getType() & MASK_HORIZONTAL_INVERTED) > 0 ? -1 : 1);
        }

        if ((getType() & HANDLE_S) > 0) {
            offsets[1] += (editable.getHeight()) * 0.5 * ((getType() & MASK_VERTICAL_INVERTED) > 0 ? -1 : 1);
        }
        offsets[1] *= scale;

        offsets[3] = offsets[1];
        if ((getType() & HANDLE_S) > 0) {
            offsets[3] = (offsets[3] + handleSize * ((getType() & MASK_VERTICAL_INVERTED) > 0 ? -1 : 1));
        }

        if (this.editable instanceof IRotatable) {
            Utilities.rotatePoints(offsets, ((IRotatable) this.editable).getRotation(), 0, 0);
        }

        startPoint.x = endPoint.x = Utilities.getScaled(((IPositionable) this.editable).getX(), scale);
        // The int casts truncate toward zero, so a fractional offset can lose up to one pixel.
        startPoint.x += (int) offsets[0];
        endPoint.x += (int) offsets[2];

        startPoint.y = endPoint.y = Utilities.getScaled(((IPositionable) this.editable).getY(), scale);
        startPoint.y += (int) offsets[1];
        endPoint.y += (int) offsets[3];

        return startPoint;
    }


    public Rectangle getBounds() {

        getPosition();

        int halfHandle = 3;
        bounds.x = endPoint.x - halfHandle;
        bounds.y = endPoint.y - halfHandle;
        bounds.width = halfHandle * 2 + 1;
        bounds.height = halfHandle * 2 + 1;

        return bounds;
    }
}
