/*
 * Draws a rectangle around a schedule element: a 21 by 18 unit box centred on its position, inset
 * by 2 pixels on each side while an operation is set.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.editable.model.EditableSchedule;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class ScheduleFeedback extends AbstractFeedback {
    private EditableSchedule schedule;

    public ScheduleFeedback(EditableSchedule schedule) {
        this.schedule = schedule;
    }

    @Override
    protected void paintFigure(Graphics g) {
        if (operationClass != null) {
            // Starting 2 pixels in and shrinking by 5 leaves a 2-pixel inset on every side, with
            // the stroke inside.
            g.drawRectangle(bounds.x + 2, bounds.y + 2, bounds.width + 1 - 6, bounds.height + 1 - 6);
        } else {
            g.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        }
    }

    @Override
    public Rectangle getBounds() {
        // At scale 1 this is a 21 by 18 box whose left edge is round(x - 10.5); floor keeps the
        // size from exceeding the scaled dimensions.
        double width = 21 * scale;
        double height = 18 * scale;
        bounds.x = (int) Math.round(schedule.getX() * scale - width / 2.);
        bounds.y = (int) Math.round(schedule.getY() * scale - height / 2.);
        bounds.width = (int) Math.floor(width);
        bounds.height = (int) Math.floor(height);
        return bounds;
    }

    @Override
    public void setOperationClass(Class<? extends IOperation> operationClass, boolean satellite) {
        super.setOperationClass(operationClass, satellite);
        // The rectangle depends on operationClass, so the change is repainted.
        repaint();
    }
}
