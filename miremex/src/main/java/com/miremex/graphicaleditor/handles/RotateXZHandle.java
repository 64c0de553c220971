/*
 * Draws a handle for rotating a figure about its X and Z axes: an arrow from the figure's origin
 * whose length shrinks with the cosine of the X rotation and whose direction follows the Z
 * rotation. getPosition fills the shared points array with the arrow tip and two base corners, and
 * paintFigure and containsPoint read it. When the arrow is nearly foreshortened to nothing,
 * paintFigure draws a small circle instead of the arrowhead. Dragging is handled by
 * RotateXZOperation.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IRotatableXZ;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.RotateXZOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;

/**
 * Handle for XZ 3D rotation
 */
public class RotateXZHandle extends AbstractHandle {

    /**
     * This is the arrow length at zoom 1 or above; getPosition shortens it below zoom 1 but never
     * lengthens it.
     */
    protected static final int DISTANCE = 50;
    protected static final int[] DASH = new int[]{1, 4};

    private IEditable editable;

    private Rectangle clipRect = new Rectangle();
    private Point position = new Point(0, 0);
    /**
     * The array holds three x, y pairs: the tip, then the two corners of the arrowhead's base.
     */
    protected double[] points = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0};

    public RotateXZHandle(IEditable handledFigure) {
        editable = handledFigure;
    }

    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return RotateXZOperation.class;
    }

    @Override
    public Cursor getCursor() {
        return MireMexCursors.GE_ROTATION;
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.getClip(clipRect);
        clipRect.expand(1000, 1000);
        g.setClip(clipRect);
        g.setAntialias(SWT.ON);

        g.translate(Utilities.getScaled(((IPositionable) editable).getX(), scale), Utilities.getScaled(((IPositionable) editable).getY(), scale));

        g.setLineStyle(Graphics.LINE_CUSTOM);
        g.setLineDash(DASH);

        final int x = (int) points[0];
        final int y = (int) points[1];
        g.drawLine(0, 0, x, y);

        final IRotatableXZ item = (IRotatableXZ) editable;
        g.setLineStyle(Graphics.LINE_SOLID);
        g.setAntialias(SWT.OFF);
        final double rx = item.getRotationX();
        // The negated angle leaves the cosine unchanged from getPosition's cosine but flips the
        // sign of the sine.
        final double cos = Math.cos(Math.PI * -rx / 180);
        final double sin = Math.sin(Math.PI * -rx / 180);

        // A cosine below 0.3 in size means the X rotation is within about 17 degrees of 90 or 270,
        // where the arrow is too short for a triangle; the sign of the sine picks a dot or a cross
        // to tell the two cases apart.
        if (Math.abs(cos) < 0.3) {
            int ix = Math.round(x - 3);
            int iy = Math.round(y - 3);
            g.fillOval(ix + 1, iy + 1, 5, 5);
            g.setLineStyle(Graphics.LINE_SOLID);
            g.drawOval(ix, iy, 6, 6);
            if (sin > 0) {
                g.drawPoint(x, y);
            } else {
                g.drawLine(x - 2, y - 2, x + 2, y + 2);
                g.drawLine(x - 2, y + 2, x + 2, y - 2);
            }
        } else {
            // The triangle is the tip plus the two base corners, both rotated with the tip in
            // getPosition.
            int[] pointsArray = new int[]{x, y, (int) points[2], (int) points[3], (int) points[4], (int) points[5]};
            g.fillPolygon(pointsArray);
            g.drawPolygon(pointsArray);
        }
    }

    @Override
    public Point getPosition() {
        // At scale 0.5 the arrow is 25 pixels long; at scale 2 it stays 50.
        double pixelFactor = Math.min(1, scale);

        final IRotatableXZ item = (IRotatableXZ) editable;
        final double cos = Math.cos(Math.PI * item.getRotationX() / 180);
        points[0] = 0;
        // At scale 1 with X rotation 0 the tip is at (0, 50) and the base corners at (-5, 40) and
        // (5, 40); an X rotation of 60 halves all the y values.
        points[1] = DISTANCE * pixelFactor * cos;
        points[2] = -5;
        points[3] = (DISTANCE * 1.0 * pixelFactor - 10) * cos;
        points[4] = 5;
        points[5] = (DISTANCE * 1.0 * pixelFactor - 10) * cos;

        // The arrow is built along +y, and the angle applied is the Z rotation minus 90, plus the
        // group rotation for groupable items.
        float rot = -90 + item.getRotationZ();
        if (editable instanceof AbstractGroupableEditable) {
            rot += ((AbstractGroupableEditable) editable).getRotation();
        }

        // All three pairs are rotated about the origin together, so the arrowhead keeps its shape.
        Utilities.rotatePoints(points, rot, 0, 0);

        position.x = Utilities.getScaled(((IPositionable) editable).getX(), scale) + (int) points[0];
        position.y = Utilities.getScaled(((IPositionable) editable).getY(), scale) + (int) points[1];

        return position;
    }

    @Override
    public Rectangle getBounds() {
        getPosition();
        // The bounds use the full DISTANCE whatever the zoom, giving a 100x100 square centred on
        // the tip.
        bounds.x = position.x - DISTANCE;
        bounds.y = position.y - DISTANCE;
        bounds.width = 2 * DISTANCE;
        bounds.height = 2 * DISTANCE;
        return bounds;
    }

    @Override
    public boolean containsPoint(int x, int y, int tolerance) {
        getBounds();
        // Only a circle of radius 3 + tolerance around the arrow tip counts as a hit.
        if (Math.hypot(x - (Utilities.getScaled(((IPositionable) editable).getX(), scale) + (int) points[0]),
                       y - (Utilities.getScaled(((IPositionable) editable).getY(), scale) + (int) points[1])) < 3 + tolerance) {
            return true;
        }
        return false;
    }

}
