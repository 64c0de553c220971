/*
 * Draws the feedback for a view area: its outline scaled to the current zoom, plus a marker built
 * from shared path and oval constants that is drawn at the area's top-left corner. getBounds
 * returns a square centred on the scaled origin and sized from the area's width and height.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableViewArea;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class ViewAreaFeedback extends AbstractFeedback {
    private EditableViewArea viewArea;

    public ViewAreaFeedback(EditableViewArea viewArea) {
        this.viewArea = viewArea;
    }

    protected void paintFigure(Graphics graphics) {
        int px = Utilities.doubleToInteger(viewArea.getX() * scale);
        int py = Utilities.doubleToInteger(viewArea.getY() * scale);
        int pw = Utilities.doubleToInteger(viewArea.getWidth() * scale);
        int ph = Utilities.doubleToInteger(viewArea.getHeight() * scale);
        // Moving the origin to the area's scaled corner lets the rectangle and the marker both be
        // drawn relative to (0,0).
        graphics.translate(px, py);
        graphics.drawRectangle(0, 0, pw, ph);
        // The 2-pixel shift and 135-degree rotation only affect the marker, because the rectangle
        // has already been drawn.
        graphics.translate(2, 2);
        graphics.rotate(135.f);
        graphics.drawPath(FigureConstants.VIEWAREA_PATH);
        graphics.drawOval(FigureConstants.VIEWAREA_OVAL_RECTANGLE);
    }

    public Rectangle getBounds() {
        // The half-size is the scaled sum of width and height, which is larger than either side.
        // For example, x=10, width 100, height 50 and scale 1 give r=150, so bounds.x is -140 and
        // the square is 300 wide.
        int r = Utilities.doubleToInteger(scale * (viewArea.getWidth() + viewArea.getHeight()));
        bounds.x = Utilities.doubleToInteger(viewArea.getX() * scale) - r;
        bounds.y = Utilities.doubleToInteger(viewArea.getY() * scale) - r;
        bounds.width = 2 * r;
        bounds.height = 2 * r;
        return bounds;
    }
}
