/*
 * Draws a state's outline as a rounded rectangle at the state's position and size, scaled to the
 * current zoom. getBounds computes the rectangle size, the corner radius and the bounds together.
 * paintFigure uses the rectangle and radius left by the latest getBounds call, so painting before
 * getBounds draws a zero-sized rectangle.
 */
package com.miremex.graphicaleditor.feedbacks.model.statechart;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.statechart.EditableState;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class StateFeedback extends AbstractFeedback {

	private EditableState state;
	/**
	 * Stays at origin zero with only its size changing, since paintFigure translates to the state
	 * position before drawing.
	 */
	private Rectangle roundRect = new Rectangle();
	private int cornerRadius;
	
	public StateFeedback(EditableState state) {
		this.state = state;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.translate(
				Utilities.getScaled(state.getX(), scale),
				Utilities.getScaled(state.getY(), scale));
		graphics.drawRoundRectangle(roundRect, cornerRadius, cornerRadius);
	}

	@Override
	public Rectangle getBounds() {
		this.roundRect.width = Utilities.getScaled(state.getWidth(), scale);
		this.roundRect.height = Utilities.getScaled(state.getHeight(), scale);
		cornerRadius = Utilities.getScaled(17.0, scale);
		this.bounds.x = Utilities.getScaled(state.getX(), scale);
		this.bounds.y = Utilities.getScaled(state.getY(), scale);
		// Two extra pixels give room for the outline stroke at the right and bottom edges.
		this.bounds.width = this.roundRect.width + 2;
		this.bounds.height = this.roundRect.height + 2;
		return this.bounds;
	}
	
}
