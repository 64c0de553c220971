/*
 * Draws a final-state marker as two concentric circles with a translucent fill, centered on the
 * final state's position. getBounds computes a square whose side is the scaled 16-unit diameter
 * plus one pixel. paintFigure draws everything relative to bounds.x and bounds.y, so getBounds
 * must run with the current scale before painting.
 */
package com.miremex.graphicaleditor.feedbacks.model.statechart;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.statechart.EditableFinalState;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class FinalStateFeedback extends AbstractFeedback {
	
	private EditableFinalState finalState;

	public FinalStateFeedback(EditableFinalState finalState) {
		this.finalState = finalState;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		// The inner circle is half the outer diameter and offset by a quarter, which centers it: a
		// width of 17 gives outer 16, inner 8 and offset 4, so the inner circle spans 4 to 12.
		int outerOvalSize = bounds.width - 1;
		int innerOvalSize = outerOvalSize / 2;
		int innerOvalOffset = outerOvalSize / 4;
		
		graphics.translate(bounds.x, bounds.y);
		graphics.drawOval(0, 0, bounds.width - 1, bounds.height - 1);
		graphics.drawOval(innerOvalOffset, innerOvalOffset, innerOvalSize, innerOvalSize);

		Color backgroundColor = graphics.getBackgroundColor();
		graphics.setBackgroundColor(graphics.getForegroundColor());
		int alpha = graphics.getAlpha(); 
		graphics.setAlpha(30);
		// Width is used for both sides of the fill because the bounds are square.
		graphics.fillOval(0, 0, bounds.width - 1, bounds.width - 1);
		graphics.setBackgroundColor(backgroundColor);
		graphics.setAlpha(alpha);
	}

	@Override
	public Rectangle getBounds() {
		// Half the diameter, found by scaling 16 at half the scale; at scale 1 this is 8, so x is
		// the scaled center minus 8.
		int s = Utilities.getScaled(16.0, scale * 0.5d);
		bounds.x = Utilities.getScaled(finalState.getX(), scale) - s;
		bounds.y = Utilities.getScaled(finalState.getY(), scale) - s;
		bounds.width = Utilities.getScaled(16.0, scale) + 1;
		bounds.height = bounds.width;
		return bounds;
	}
	
}
