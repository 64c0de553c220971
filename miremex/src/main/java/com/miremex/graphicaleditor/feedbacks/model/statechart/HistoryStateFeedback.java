/*
 * Draws a history-state marker, a translucent filled circle with three lines forming an H inside,
 * centered on the history state's position. getBounds sets a square whose side is the scaled
 * 16-unit size plus one pixel. paintFigure works only from those bounds, so getBounds must run
 * with the current scale before painting.
 */
package com.miremex.graphicaleditor.feedbacks.model.statechart;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.statechart.EditableHistoryState;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class HistoryStateFeedback extends AbstractFeedback {
	
	private EditableHistoryState historyState;

	public HistoryStateFeedback(EditableHistoryState historyState) {
		this.historyState = historyState;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.translate(bounds.x, bounds.y);
		graphics.drawOval(0, 0, bounds.width - 1, bounds.width - 1);

		// Restores background colour and alpha after the translucent fill, so the H lines and any
		// later drawing use the caller's settings.
		Color backgroundColor = graphics.getBackgroundColor();
		graphics.setBackgroundColor(graphics.getForegroundColor());
		int alpha = graphics.getAlpha(); 
		graphics.setAlpha(30);
		graphics.fillOval(0, 0, bounds.width - 1, bounds.width - 1);
		graphics.setBackgroundColor(backgroundColor);
		graphics.setAlpha(alpha);

		// The H is built from fractions of the diameter: with 16, the verticals run from y 4 to 12
		// at x 6 and x 10, and the crossbar lies at y 8.
		int contentSize = bounds.width - 1;
		int f = contentSize / 4;
		int s = contentSize - f;
		int h = contentSize * 2 / 5;
		int t = contentSize - h;
		int m = contentSize / 2;
		graphics.drawLine(h, f, h, s);
		graphics.drawLine(t, f, t, s);
		graphics.drawLine(h, m, t, m);
	}

	@Override
	public Rectangle getBounds() {
		int size = Utilities.getScaled(16.0, scale);
		// Integer halving, so for an odd scaled size the circle sits half a pixel toward the
		// top-left of the center.
		int h = size / 2;
		bounds.x = Utilities.getScaled(historyState.getX(), scale) - h;
		bounds.y = Utilities.getScaled(historyState.getY(), scale) - h;
		bounds.width = size + 1;
		bounds.height = bounds.width;
		return bounds;
	}
	
}
