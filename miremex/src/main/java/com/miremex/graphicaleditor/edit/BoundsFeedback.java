/*
 * Draws a dashed rectangle around a snapshot of another feedback's bounds, rescaled by the current
 * scale and grown by 5 on every side.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class BoundsFeedback extends AbstractFeedback {

	private Rectangle originalBounds;

	public BoundsFeedback(AbstractFeedback origin) {
		// The origin's bounds are taken once, at construction.
		originalBounds = new PrecisionRectangle(origin.getBounds());
	}

	@Override
	public Rectangle getBounds() {
		// Recomputed from the snapshot on each call, so scaling and expansion never accumulate;
		// e.g. 100x40 at scale 2 gives 200x80, then expand gives 210x90.
		bounds.setBounds(originalBounds);
		bounds.scale(scale);
		bounds.expand(5, 5);
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.setLineDash(new int[] { 4, 2 });
		// Subtracting 1 keeps the right and bottom edges inside the bounds.
		g.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
	}

}
