/*
 * Draws a dashed outline for a frame editable. Its bounds are the frame's coordinates and size
 * scaled by the current scale.
 */
package com.miremex.graphicaleditor.feedbacks;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.EditableFrame;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class FrameFeedback extends AbstractFeedback {

	private EditableFrame editable;

	public FrameFeedback(EditableFrame editable) {
		this.editable = editable;
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.setLineStyle(6); // SWT.LINE_CUSTOM
		g.setLineDash(FigureConstants.FRAME_LINE_DASH);
		g.translate(bounds.x, bounds.y);
		g.drawRectangle(0, 0, bounds.width - 1, bounds.height - 1);
	}

	@Override
	public Rectangle getBounds() {
		bounds.x = Utilities.getScaled(editable.getX(), scale);
		bounds.y = Utilities.getScaled(editable.getY(), scale);
		// Adding 1 leaves room for the one-pixel stroke. paintFigure then draws to width - 1 and
		// height - 1, which keeps the outline inside these bounds.
		bounds.width = Utilities.getScaled(editable.getWidth(), scale) + 1;
		bounds.height = Utilities.getScaled(editable.getHeight(), scale) + 1;
		return bounds;
	}

}
