/*
 * Shows a conveyor split as its outline drawn over a translucent fill in the current foreground
 * colour. getBounds discards the previous path, builds a new one from the split at the current
 * scale, and records the scaled absolute location. paintFigure translates to that location and
 * draws the cached path, so it depends on getBounds having run.
 */
package com.miremex.graphicaleditor.feedbacks.markup.material;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableConveyorSplit;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;

public class ConveyorSplitFeedback extends AbstractFeedback {

	EditableConveyorSplit split;
	private Path path;
	private PrecisionPoint location = new PrecisionPoint();

	public ConveyorSplitFeedback(EditableConveyorSplit split) {
		this.split = split;
	}

	@Override
	public Rectangle getBounds() {
		// Releases the previous path's native resource before replacing it, because bounds are
		// recomputed on each call.
		Utilities.dispose(path);
		path = new Path(null);
		Utilities.getAbsoluteLocation(split.getModel(), location);
		location.scale(scale);
		
		split.addToPath(path, scale);
		Utilities.findBoundsOfPath(bounds, path);
		// The path is built relative to the split, so its bounds are moved to the scaled absolute
		// location before the 5-pixel margin is added.
		bounds.translate(location);

		bounds.expand(5, 5);
		return bounds;
	}
	
	@Override
	protected void paintFigure(Graphics g) {
		g.translate(location);
		Color b = g.getBackgroundColor();
		Color f = g.getForegroundColor();
		int oldAlpah = g.getAlpha();

		// Fills at alpha 50 of 255 using the foreground colour, then restores the background and
		// alpha so the outline is drawn opaque.
		g.setAlpha(50);
		g.setBackgroundColor(f);
		g.fillPath(path);
		g.setBackgroundColor(b);
		g.setAlpha(oldAlpah);
		g.drawPath(path);
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		// The Path holds native SWT resources; getBounds builds a new one if the feedback is shown again.
		Utilities.dispose(path);
		path = null;
	}

}
