/*
 * Draws an outline circle around an analysis element, centred on the element's scaled position.
 * getBounds recomputes the inherited bounds rectangle on each call and paintFigure reads it, so
 * bounds must be current before painting. While an operation is set, the circle is drawn smaller
 * and inset.
 */
package com.miremex.graphicaleditor.feedbacks.analysis;

import com.miremex.graphicaleditor.editable.analysis.EditableAnalysisElement;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class AnalysisDataFeedback extends AbstractFeedback {
	private EditableAnalysisElement analysisElement;

	public AnalysisDataFeedback(EditableAnalysisElement analysisElement) {
		this.analysisElement = analysisElement;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		// With an operation the origin moves in by 2 and the size shrinks by 5 (22 becomes 17);
		// otherwise the oval spans the bounds minus one pixel, so its right and bottom edge stay
		// inside.
		if (operationClass != null)
			graphics.drawOval(bounds.x + 3 - 1, bounds.y
					+ 3 - 1, bounds.width + 1
					- 6, bounds.height + 1
					- 6);
		else
			graphics.drawOval(bounds.x, bounds.y, bounds.width - 1,
					bounds.height - 1);
	}

	@Override
	public Rectangle getBounds() {
		// At scale 1 the diameter is 16 + 6 = 22, giving a 22-pixel square centred on the element;
		// the extra 6 pixels do not grow with scale.
		double diameter = 16.0 * scale + 6.0;
		bounds.x = (int) Math.round(analysisElement.getX() * scale - diameter
				/ 2);
		bounds.y = (int) Math.round(analysisElement.getY() * scale - diameter
				/ 2);
		bounds.width = bounds.height = (int) Math.ceil(diameter);
		return bounds;
	}

	@Override
	public void setOperationClass(Class<? extends IOperation> operationClass,
			boolean wrong) {
		super.setOperationClass(operationClass, wrong);
		// The oval's shape depends on operationClass, so a change must trigger a redraw.
		repaint();
	}
}
