/*
 * Base for editor feedback figures. It holds a display scale, the operation class behind the
 * feedback, and flags for the satellite and wrong states. prepareGraphics picks the stroke color:
 * wrong comes first, then satellite, then the default.
 */
package com.miremex.graphicaleditor.feedbacks;

import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.DisconnectOperation;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.ScalableFigure;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.SWT;

public abstract class AbstractFeedback extends Figure implements IFeedback, ScalableFigure {

	protected PrecisionRectangle preciseBounds = new PrecisionRectangle();

	protected double scale = 1;

	protected Class<? extends IOperation> operationClass;
	protected boolean satellite = false;
	protected boolean wrong = false;

	@Override
	public void setScale(double scale) {
		this.scale = scale;
	}

	public double getScale() {
		return scale;
	}

	@Override
	public void setOperationClass(Class<? extends IOperation> operationClass, boolean satellite) {
		this.operationClass = operationClass;
		this.satellite = satellite;
	}

	public Class<? extends IOperation> getOperationClass() {
		return operationClass;
	}

	@Override
	public void setOperationIsWrong(boolean wrong) {
		this.wrong = wrong;
	}

	protected void prepareGraphics(Graphics g) {
		g.setLineWidth(FEEDBACK_LINE_WIDTH);
		g.setForegroundColor(
				wrong ? FEEDBACK_WRONG_COLOR :
				satellite ? FEEDBACK_SATELLITE_COLOR : FEEDBACK_COLOR);
		g.setAntialias(SWT.OFF);
	}

	@Override
	public void paint(Graphics g) {
		// Painting is skipped only when all three hold: an operation class is set, the feedback is
		// a satellite, and the class is CloneOperation or DisconnectOperation.
		if (operationClass == null
				|| !satellite
				|| !(CloneOperation.class.equals(operationClass) || DisconnectOperation.class.equals(operationClass))) {
			prepareGraphics(g);
			paintFigure(g);
		}
	}
}
