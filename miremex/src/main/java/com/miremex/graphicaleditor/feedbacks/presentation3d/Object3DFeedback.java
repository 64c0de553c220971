/*
 * Draws a 3D object's feedback as its scaled bounds rectangle, rotated about the object's scaled
 * position. getBounds fills the shared scaledBounds from the object and sizes a square repaint
 * area from it, and paintFigure then draws whatever getBounds stored last.
 */
package com.miremex.graphicaleditor.feedbacks.presentation3d;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation3d.EditableObject3D;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class Object3DFeedback extends AbstractFeedback {
    private EditableObject3D object3D;
    /**
     * Reused buffer: only getBounds writes it and paintFigure reads it, so painting shows the
     * values from the most recent getBounds call.
     */
    private Rectangle scaledBounds = new Rectangle();

    public Object3DFeedback(EditableObject3D object3D) {
        this.object3D = object3D;
    }

    protected void paintFigure(Graphics graphics) {
        graphics.translate(Utilities.getScaled(object3D.getX(), scale), Utilities.getScaled(object3D.getY(), scale));
        // The rotation angle comes from Utilities.getFixed45Angle applied to the object's
        // rotation, and it turns the rectangle around the translated position.
        graphics.rotate(Utilities.getFixed45Angle(object3D.getRotation()));
        graphics.drawRectangle(Utilities.getScaled(scaledBounds.x, scale),
                Utilities.getScaled(scaledBounds.y, scale),
                Utilities.getScaled(scaledBounds.width, scale),
                Utilities.getScaled(scaledBounds.height, scale));
    }

    @Override
    public Rectangle getBounds() {
        object3D.getScaledBounds(scaledBounds);
        // The half-size is the scaled sum of width and height, truncated to an int. For example,
        // width 40, height 20 and scale 0.5 give r=30, which is a 60-by-60 square centred on the
        // object.
        int r = (int)(scale * (scaledBounds.width + scaledBounds.height));
        bounds.x = Utilities.getScaled(object3D.getX(), scale) - r;
        bounds.y = Utilities.getScaled(object3D.getY(), scale) - r;
        bounds.width = 2 * r;
        bounds.height = 2 * r;
        return bounds;
    }
}
