/*
 * Shows a connectable variable by reusing the feedback of the element that owns it, drawn shifted
 * from the owner's position to the variable's. The constructor builds an editable for the model's
 * parent and takes that editable's shadow feedback from FeedbackFactory. Painting, bounds, scale
 * and operation class all go through this inner feedback. The shift is the scaled difference
 * between the variable's and the parent's coordinates, applied the same way in paintFigure and
 * getBounds, so the drawing and the bounds agree.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.model.EditableConnectableVariable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class ShadowFeedback extends AbstractFeedback {
    private EditableConnectableVariable connectable;
    private AbstractFeedback shadowFeedback;
    private Rectangle tempBounds = new Rectangle();
    private AbstractGraphicalEditable parentEditable;

    public ShadowFeedback(EditableConnectableVariable editableConnectableVariable) {
        super();
        this.connectable = editableConnectableVariable;
        // The parent's editable must be an AbstractGraphicalEditable, because its position is read
        // for the shift; otherwise the cast throws.
        parentEditable = (AbstractGraphicalEditable) EditableFactory.createEditable(editableConnectableVariable.getModel().getParent());
        shadowFeedback = (AbstractFeedback) FeedbackFactory.createShadowFeedback(parentEditable);
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.translate(Utilities.getScaled(connectable.getX() - parentEditable.getX(), scale),
                Utilities.getScaled(connectable.getY() - parentEditable.getY(), scale));
        // The inner feedback paints at the parent's place, and the translate above moves it onto
        // the variable.
        shadowFeedback.paint(g);
    }

    @Override
    public Rectangle getBounds() {
        // Copies the inner rectangle rather than returning it, so translating it leaves the inner
        // bounds unchanged.
        bounds.setBounds(shadowFeedback.getBounds());

        // translating
        bounds.translate(Utilities.getScaled(connectable.getX() - parentEditable.getX(), scale),
                Utilities.getScaled(connectable.getY() - parentEditable.getY(), scale));

        return bounds;
    }

    @Override
    public void setOperationClass(Class<? extends IOperation> operationClass, boolean satellite) {
        super.setOperationClass(operationClass, satellite);
        // The inner feedback keeps its own operation class and scale, so both changes are
        // forwarded before repainting.
        shadowFeedback.setOperationClass(operationClass, satellite);
        repaint();
    }

    @Override
    public void setScale(double scale) {
        super.setScale(scale);
        shadowFeedback.setScale(scale);
        repaint();
    }
}
