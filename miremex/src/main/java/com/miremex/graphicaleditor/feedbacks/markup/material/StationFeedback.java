/*
 * Shows a station as its outline over a translucent fill in the foreground colour. getBounds
 * discards the previous path, rebuilds it from the station shape at the current scale, and records
 * the scaled absolute location. paintFigure uses that location together with the cached path.
 */
package com.miremex.graphicaleditor.feedbacks.markup.material;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableStation;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.markup.material.StationFigure;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;

public class StationFeedback extends AbstractFeedback {

	EditableStation station;
	private PrecisionPoint location = new PrecisionPoint();
	private Path path;

	public StationFeedback(EditableStation station) {
		this.station = station;
	}

	@Override
	public Rectangle getBounds() {
		Utilities.dispose(path);
		path = new Path(null);
		Utilities.getAbsoluteLocation(station.getModel(), location);
		location.scale(scale);
		
		StationFigure.addToPath(path, station, scale);
		Utilities.findBoundsOfPath(bounds, path);
		// The path is built relative to the station, so its bounds are moved to the scaled
		// absolute location and then given a 5-pixel margin.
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
		// Fills at alpha 50 with the foreground colour, then restores colour and alpha so the
		// outline is drawn opaque.
		g.setAlpha(50);
		g.setBackgroundColor(f);
		g.fillPath(path);
		g.setBackgroundColor(b);
		g.setAlpha(oldAlpah);
		g.drawPath(path);
	}

}
