/*
 * Draws a camera's feedback as two concentric circles at its scaled position. The circle sizes
 * shrink when zoomed out but never grow past their full size, and the repaint area is a fixed
 * square around the centre.
 */
package com.miremex.graphicaleditor.feedbacks.presentation3d;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation3d.EditableCamera3D;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class Camera3DFeedback extends AbstractFeedback {
    private EditableCamera3D camera;

    public Camera3DFeedback(EditableCamera3D camera) {
        this.camera = camera;
    }

    protected void paintFigure(Graphics graphics) {
        graphics.translate(Utilities.getScaled(camera.getX(), scale), Utilities.getScaled(camera.getY(), scale));
        // Capping the scale at 1 keeps the radii at no more than 3 and 50 pixels when zoomed in.
        // At scale 0.5 they become 1 and 25.
        double realScale = Math.min(1, scale);
        int r = (int)(3 * realScale);
        graphics.drawOval(-r, -r, 2 * r, 2 * r);
        r = (int)(50 * realScale);
        graphics.drawOval(-r, -r, 2 * r, 2 * r);
    }

    @Override
    public Rectangle getBounds() {
        // The fixed 51 is one pixel more than the largest possible circle radius, so this square
        // holds both circles at any zoom.
        int r = 51;
        bounds.x = Utilities.getScaled(camera.getX(), scale) - r;
        bounds.y = Utilities.getScaled(camera.getY(), scale) - r;
        bounds.width = 2 * r;
        bounds.height = 2 * r;
        return bounds;
    }
}
