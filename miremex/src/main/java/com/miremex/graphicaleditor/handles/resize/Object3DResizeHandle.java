/*
 * Places a single resize handle at the far corner (x + width, y + height) of a 3D object's scaled
 * bounds. The corner is turned with the object's rotation, offset from the object's position, and
 * then zoomed. getPosition fills scaledBounds, and getHandleSize later reads it. The handle
 * therefore shrinks once the object's smaller side is 20 pixels or less on screen, as of the last
 * getPosition call.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.presentation3d.EditableObject3D;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.Object3DResizeOperation;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.graphics.Cursor;

public class Object3DResizeHandle extends AbstractHandle {

    private EditableObject3D editableObject;
    private PrecisionPoint position = new PrecisionPoint(0, 0);
    PrecisionRectangle scaledBounds = new PrecisionRectangle();

    public Object3DResizeHandle(EditableObject3D re) {
        editableObject = re;
    }

    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return Object3DResizeOperation.class;
    }

    @Override
    public Cursor getCursor() {
        return MireMexCursors.GE_SIZESE;
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        g.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
    }

    @Override
    public Point getPosition() {
        editableObject.getScaledBounds(scaledBounds);
        PrecisionPoint temp = new PrecisionPoint(
                scaledBounds.x + scaledBounds.width,
                scaledBounds.y + scaledBounds.height
        );
        // The corner is rotated as an offset around the local origin before it is moved to the
        // object's position.
        CoordinateRounder.rotatePoint(temp, editableObject.getRotation());

        position.setPreciseLocation(editableObject.getX(), editableObject.getY());
        position.translate(temp);
        // Scaling comes after translation, so both the position and the rotated offset follow the
        // zoom.
        position.performScale(scale);

        return position;
    }

    @Override
    protected int getHandleSize() {
        // Example: a smaller side of 8 at scale 2 gives 16, which is at most 20, so the handle
        // size is 4.
        if (getScale() * Math.min(scaledBounds.preciseHeight(), scaledBounds.preciseWidth()) <= 20) {
            return 2 + 2;
        }
        return 6;
    }

}
