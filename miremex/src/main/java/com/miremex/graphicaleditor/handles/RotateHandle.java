/*
 * Draws a small round rotation knob set a fixed pixel distance from the figure's origin, turned by
 * the figure's rotation, with a dashed line back to the origin, and ties dragging it to
 * RotateOperation. getPosition fills the shared offset array, which paintFigure and containsPoint
 * then read, so painting shows the offset from the last position or bounds query.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;

/**
 * Handle for rotation
 */
public class RotateHandle extends AbstractHandle {
    /**
     * The knob distance is in screen pixels and is never scaled, so the knob keeps the same
     * distance on screen at every zoom.
     */
    private static final int RADIUS = 19;
    private static final int[] dashPattern = new int[]{1, 4};
    private IEditable editable;

    private Rectangle clipRect = new Rectangle();
    private Point position = new Point(0, 0);
    private double[] offset = new double[]{0.0d, 0.0d};

    public RotateHandle(IEditable handledFigure) {
        editable = handledFigure;
    }

    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return RotateOperation.class;
    }

    @Override
    public Cursor getCursor() {
        return MireMexCursors.GE_ROTATION;
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.getClip(clipRect);
        // The clip is widened by 1000 pixels on each side so the dashed line from the figure
        // origin is not cut off at the handle's 38-pixel bounds.
        clipRect.expand(1000, 1000);
        g.setClip(clipRect);

        g.setAntialias(SWT.ON);
        // After this translate, (0, 0) is the figure's scaled origin, so the knob sits at the
        // offset itself.
        g.translate(Utilities.getScaled(((IPositionable) editable).getX(), scale), Utilities.getScaled(((IPositionable) editable).getY(), scale));

        g.setLineStyle(Graphics.LINE_CUSTOM);
        g.setLineDash(dashPattern);

        final int x = (int) offset[0];
        final int y = (int) offset[1];
        g.drawLine(0, 0, x, y);

        final int shift = 3;
        final int ovalW = 2 * shift;
        final int ovalH = 2 * shift;
        // With shift 3 the outline is a 6x6 oval centred on (x, y); the 5x5 fill starts one pixel
        // further in, inside the outline.
        final int realX = x - shift;
        final int realY = y - shift;
        g.setAntialias(SWT.OFF);
        //fill interior of the handle
        g.fillOval(realX + 1, realY + 1, 5, 5);

        g.setLineStyle(Graphics.LINE_SOLID);
        g.drawOval(realX, realY, ovalW, ovalH);
    }

    @Override
    public Point getPosition() {
        // Coordinates position relative to the position of the figure to be transformed
        offset[0] = 0;
        // Before rotation the knob is 19 pixels above the origin (screen y grows downward); at
        // rotation 0 it stays at (0, -19).
        offset[1] = -RADIUS;
        Utilities.rotatePoints(offset, ((IRotatable) editable).getRotation(), 0.0, 0.0);

        position.x = Utilities.getScaled(((IPositionable) editable).getX(), scale) + (int) offset[0];
        position.y = Utilities.getScaled(((IPositionable) editable).getY(), scale) + (int) offset[1];

        return position;
    }

    @Override
    public Rectangle getBounds() {
        getPosition();
        // The bounds are a 38x38 square centred on the knob, not on the figure.
        bounds.x = position.x - RADIUS;
        bounds.y = position.y - RADIUS;
        bounds.width = 2 * RADIUS;
        bounds.height = 2 * RADIUS;
        return bounds;
    }

    @Override
    public boolean containsPoint(int x, int y, int tolerance) {
        getBounds();
        // Only a circle of radius 3 + tolerance around the knob centre counts as a hit, so with
        // tolerance 2 a click must land within 5 pixels; getBounds runs first only to refresh the
        // offset.
        if (Math.hypot(x - (Utilities.getScaled(((IPositionable) editable).getX(), scale) + (int) offset[0]),
                       y - (Utilities.getScaled(((IPositionable) editable).getY(), scale) + (int) offset[1])) < 3 + tolerance) {
            return true;
        }
        return false;
    }

}
