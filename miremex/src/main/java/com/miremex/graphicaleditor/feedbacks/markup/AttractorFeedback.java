/*
 * Draws an attractor marker at its scaled position: a small circle with four short ticks forming a
 * crosshair, a larger circle unless hidden, and a direction arrow during creation. The bounds are
 * a 150-unit square, times the scale, centred on the attractor.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.editable.markup.EditableAttractor;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.CreateOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class AttractorFeedback extends AbstractFeedback {

	private EditableAttractor attractor;

	public AttractorFeedback(EditableAttractor attractor) {
		this.attractor = attractor;
	}

	@Override
	public Rectangle getBounds() {
		double width = 150 * scale;
		double height = 150 * scale;
		bounds.x = (int) Math.round(attractor.getX() * scale - width / 2);
		bounds.y = (int) Math.round(attractor.getY() * scale - height / 2);
		bounds.width = (int) Math.floor(width);
		bounds.height = (int) Math.floor(height);
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.translate(attractor.getPosition().getScaled(getScale()));
		// The outer radius follows the scale when zoomed out but is capped at 20 pixels; scale 0.5
		// gives 10, and scale 2 still gives 20.
		int r = (int) (20 * Math.min(1, scale));
		// don't draw oval when satellite visible
		if (!satellite && operationClass != CreateOperation.class)
			graphics.drawOval(-r, -r, 2 * r, 2 * r);
		// The ticks run 4 to 7 pixels from the centre on each axis, independent of scale, leaving
		// a gap around the 3-pixel inner circle.
		int min = 4;
		int max = 7;
		graphics.drawLine(min, 0, max, 0);
		graphics.drawLine(-min, 0, -max, 0);
		graphics.drawLine(0, -min, 0, -max);
		graphics.drawLine(0, min, 0, max);
		r = 3;
		graphics.drawOval(-r, -r, 2 * r, 2 * r);
		// The arrow is shown only while the attractor is being created, turned by its rotation
		// plus 90 degrees.
		if (operationClass == CreateOperation.class)
			DrawUtilities.drawAttractorArrow(graphics, attractor
					.getRotation()
					+ 90.0f);
	}

}
