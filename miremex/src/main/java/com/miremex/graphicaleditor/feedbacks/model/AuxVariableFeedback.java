package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Ring around a round variable icon centred on the element's position (an auxiliary variable,
 * or a flow shown as one): the icon's outline during an operation, 4 pixels larger otherwise.
 */
public class AuxVariableFeedback extends AbstractFeedback {

	private final AbstractGraphicalEditable<?> editable;
	/** The icon's diameter in model units. */
	private final double diameter;

	public AuxVariableFeedback(AbstractGraphicalEditable<?> editable) {
		this(editable, 14);
	}

	protected AuxVariableFeedback(AbstractGraphicalEditable<?> editable, double diameter) {
		this.editable = editable;
		this.diameter = diameter;
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.translate(Utilities.getScaled(editable.getX() - diameter / 2, scale), Utilities.getScaled(editable.getY() - diameter / 2, scale));
		int d = Utilities.getScaled(diameter, scale);
		if (operationClass != null) {
			g.drawOval(0, 0, d, d);
		} else {
			g.drawOval(-4, -4, d + 8, d + 8);
		}
	}

	@Override
	public Rectangle getBounds() {
		int r = Utilities.getScaled(diameter, scale) + 4;
		bounds.x = Utilities.getScaled(editable.getX(), scale) - r;
		bounds.y = Utilities.getScaled(editable.getY(), scale) - r;
		bounds.width = 2 * r;
		bounds.height = 2 * r;
		return bounds;
	}

	@Override
	public void setOperationClass(Class<? extends IOperation> operationClass, boolean satellite) {
		super.setOperationClass(operationClass, satellite);
		repaint();
	}
}
