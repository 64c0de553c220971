/*
 * Draws a cylinder-shaped outline for a database element. getPath builds the shape around (0, 0)
 * in scaled units. paintFigure translates to the element's scaled position, draws the path and
 * disposes it, since each call allocates a new SWT path. With no operation set, the shape grows
 * outward by 3 pixels on every side.
 */
package com.miremex.graphicaleditor.feedbacks.connectivity;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.connectiviry.EditableDatabase;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class DatabaseFeedback extends AbstractFeedback {

	private EditableDatabase database;

	public DatabaseFeedback(EditableDatabase database) {
		this.database = database;
	}

	public Path getPath() {
		Path path = new Path(Display.getDefault());
		// create lateral surface
		float sc = (float) getScale();
		// shift widens each ellipse by 2 * shift and moves its corner out by shift, so the outline
		// grows evenly around the cylinder.
		float shift = (float) ((operationClass == null) ? 3 : 0);

		// The path traces the top half of the upper ellipse, then the left side, then the bottom
		// half of the lower ellipse; close() adds the right side back to the start.
		path.moveTo(7 * sc + shift, -7 * sc);
		path.addArc(-7 * sc - shift, -9.5f * sc - shift, 14 * sc + 2 * shift,
				5.5f * sc + 2 * shift, 0, 180);
		path.lineTo(-7 * sc - shift, 6 * sc);
		path.addArc(-7 * sc - shift, 3 * sc - shift, 14 * sc + 2 * shift,
				5.5f * sc + 2 * shift, 180, 180);
		path.close();
		return path;
	}

	@Override
	public Rectangle getBounds() {
		// The box is twice this radius, square and centred on the element: the scaled 10 plus 4
		// pixels of margin.
		int radius = Utilities.getScaled(10.0, scale) + 4;
		bounds.x = Utilities.getScaled(database.getX(), scale) - radius;
		bounds.y = Utilities.getScaled(database.getY(), scale) - radius;
		bounds.width = 2 * radius;
		bounds.height = 2 * radius;
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		Path path = getPath();

		graphics.translate((float) (database.getX() * getScale()),
				(float) (database.getY() * getScale()));

		graphics.drawPath(path);

		// The path holds a native resource and is rebuilt on every paint, so it is released here.
		path.dispose();
	}
}
