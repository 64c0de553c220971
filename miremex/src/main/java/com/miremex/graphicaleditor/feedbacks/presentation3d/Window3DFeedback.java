/*
 * Draws a 3D window's feedback as its rectangle, scaled and placed at the window's scaled
 * position. getBounds returns a square centred on that position and sized from the window's width
 * and height.
 */
package com.miremex.graphicaleditor.feedbacks.presentation3d;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableWindow3D;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class Window3DFeedback extends AbstractFeedback {
    private EditableWindow3D window;

    public Window3DFeedback(EditableWindow3D window) {
        this.window = window;
    }

    protected void paintFigure(Graphics graphics) {
        graphics.translate(Utilities.getScaled(window.getX(), scale), Utilities.getScaled(window.getY(), scale));
        graphics.drawRectangle(0, 0, Utilities.getScaled(window.getWidth(), scale), Utilities.getScaled(window.getHeight(), scale));
    }

    @Override
    public Rectangle getBounds() {
        // For example, width 80, height 40 and scale 1 give r=120, so the square spans 120 pixels
        // on each side of the window's corner.
        int r = (int)(scale * (window.getWidth() + window.getHeight()));
        bounds.x = Utilities.getScaled(window.getX(), scale) - r;
        bounds.y = Utilities.getScaled(window.getY(), scale) - r;
        bounds.width = 2 * r;
        bounds.height = 2 * r;
        return bounds;
    }
}
