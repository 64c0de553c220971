/*
 * Outlines a canvas as a rectangle hung from its top-left corner, with the scaled position and the
 * rotation applied to the Graphics. getBounds repeats that geometry numerically: it rotates each
 * non-origin corner with one shared sin and cos pair, collects them in a box and shifts the box to
 * the canvas position.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableCanvas;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class CanvasFeedback extends AbstractFeedback
{
	private EditableCanvas canvas;
	
	public CanvasFeedback(final EditableCanvas canvas)
	{
		this.canvas = canvas;
	}
	
	protected	void paintFigure(Graphics g)
	{
		g.translate(Utilities.doubleToInteger(canvas.getX() * scale), Utilities.doubleToInteger(canvas.getY() * scale));
		g.rotate(Utilities.getFixed45Angle(canvas.getRotation()));
		g.drawRectangle(0, 0, Utilities.doubleToInteger(Math.round(canvas.getWidth() * scale)),
							Utilities.doubleToInteger(Math.round(canvas.getHeight() * scale)));
	}

	public Rectangle getBounds()
	{
		float rotation = canvas.getRotation();
		boolean doRotation = (rotation != 0) ? true : false;

		//basic bounds without rotation
		double left = 0;
		double right = canvas.getWidth() * scale;
		double top = 0;
		double bottom = canvas.getHeight() * scale;

		//cos&&sin
		double sin = 0;
		double cos = 0;

		// the origin corner is already contained in the empty rectangle
		PrecisionRectangle rect = new PrecisionRectangle();
		// The corners are rotated around the top-left origin, the same point the Graphics rotates
		// around in paintFigure.
		PrecisionPoint p = new PrecisionPoint(right, bottom);
		if (doRotation)
		{
			double rotateRadians = Math.toRadians(rotation);
			sin = Math.sin(rotateRadians);
			cos = Math.cos(rotateRadians);
			CoordinateRounder.rotate(p, sin, cos);
		}
		rect.union(p);

		p.setPreciseLocation(left, bottom);
		if (doRotation)
			CoordinateRounder.rotate(p, sin, cos);
		rect.union(p);

		p.setPreciseLocation(right, top);
		if (doRotation)
			CoordinateRounder.rotate(p, sin, cos);
		rect.union(p);

		// Without rotation, a 50 by 30 canvas at (4,6) and scale 1 spans (0,0,50,30), which moves
		// to (4,6) and expands by one on each side to (3,5, 52x32).
		p.setPreciseLocation((canvas.getX()) * scale, canvas.getY() * scale);
		rect.translate(p);
		rect.expand(1, 1);
		bounds = Utilities.getCeilBounds(rect);
		return bounds;

  }
}
