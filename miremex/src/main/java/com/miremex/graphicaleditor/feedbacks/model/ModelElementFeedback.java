/*
 * Draws a circle around a model element, centred on its position and sized 16 model units plus 6
 * pixels, drawn smaller while an operation is set.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.editable.AbstractEditable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class ModelElementFeedback extends AbstractFeedback {
    private AbstractEditable element;

    public ModelElementFeedback(AbstractEditable element) {
        this.element = element;
    }

    @Override
    protected void paintFigure(Graphics g) {
        if (operationClass != null) {
            // With an operation set, the circle is inset by 2 pixels on each side; width - 1 keeps
            // the full-size stroke inside the bounds.
            g.drawOval(bounds.x + 3 - 1, bounds.y + 3 - 1, bounds.width + 1 - 6, bounds.height + 1 - 6);
        } else {
            g.drawOval(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        }
    }

    @Override
    public Rectangle getBounds() {
        // At scale 2, size is 38, giving a 38-pixel square centred on the scaled position and
        // rounded to whole pixels.
        double size = 16 * scale + 6;
        bounds.x = (int) Math.round(element.getX() * scale - size / 2.);
        bounds.y = (int) Math.round(element.getY() * scale - size / 2.);
        bounds.width = bounds.height = (int) Math.ceil(size);
        return bounds;
    }

    @Override
    public void setOperationClass(Class<? extends IOperation> operationClass, boolean satellite) {
        // The outline depends on operationClass, so a change triggers a repaint.
        super.setOperationClass(operationClass, satellite);
        repaint();
    }
}
