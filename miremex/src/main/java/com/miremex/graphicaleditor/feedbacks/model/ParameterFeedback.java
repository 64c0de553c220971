/*
 * Draws a ring around a variable icon: tight to the 14-unit icon while an operation is set and 4
 * pixels larger otherwise.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.EditableVariable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class ParameterFeedback extends AbstractFeedback {
    private EditableVariable variable;

    public ParameterFeedback(EditableVariable variable) {
        this.variable = variable;
    }

    @Override
    protected void paintFigure(Graphics g) {
        // we need to make the shifting in coordinates to translate between coordinates of variable and icon edge
        int shift = 7;
        // Origin moves to the icon's scaled top-left corner, 7 units up and left of the variable's
        // centre.
        g.translate(Utilities.getScaled(variable.getX() - shift, scale), Utilities.getScaled(variable.getY() - shift, scale));
        int h = Utilities.getScaled(14.0, scale);
        if (operationClass != null) {
            g.drawOval(0, 0, h, h);
        } else {
            // Grows the diameter by 8 and starts 4 pixels out, giving the larger ring.
            h += 8;
            g.drawOval(-4, -4, h, h);
        }
    }

    @Override
    public Rectangle getBounds() {
        // At scale 1, r is 18, a 36-pixel square about the centre that holds the larger ring
        // reaching 11 pixels out.
        int r = Utilities.getScaled(14.0, scale) + 4;
        bounds.x = Utilities.getScaled(variable.getX(), scale) - r;
        bounds.y = Utilities.getScaled(variable.getY(), scale) - r;
        bounds.width = 2 * r;
        bounds.height = 2 * r;
        return bounds;
    }

    @Override
    public void setOperationClass(Class<? extends IOperation> operationClass, boolean satellite) {
        super.setOperationClass(operationClass, satellite);
        // Ring size depends on operationClass, so the change is repainted.
        repaint();
    }
}
