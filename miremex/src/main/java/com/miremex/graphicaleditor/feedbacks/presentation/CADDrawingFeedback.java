/*
 * Outlines a CAD drawing as a rectangle anchored at its top-left corner and works out the screen
 * region that rectangle covers. paintFigure sets the scaled position and the rotation on the
 * Graphics. getBounds rotates the three corners other than the origin, unions them into one box
 * and then moves that box to the position.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableCADDrawing;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class CADDrawingFeedback extends AbstractFeedback
{
	private EditableCADDrawing cadDrawing;
	
	public CADDrawingFeedback(final EditableCADDrawing cadDrawing)
	{
		this.cadDrawing = cadDrawing;
	}
	
	protected	void paintFigure(Graphics g)
	{
		g.translate(Utilities.doubleToInteger(cadDrawing.getX() * scale), Utilities.doubleToInteger(cadDrawing.getY() * scale));
		g.rotate(Utilities.getFixed45Angle(cadDrawing.getRotation()));
		g.drawRectangle(0, 0, Utilities.doubleToInteger(Math.round(cadDrawing.getWidth() * scale)),
							Utilities.doubleToInteger(Math.round(cadDrawing.getHeight() * scale)));
	}

	public Rectangle getBounds()
	{
		float rotation = cadDrawing.getRotation();
		// A zero rotation skips the trigonometry and leaves the corners as they are.
		boolean doRotation = (rotation != 0) ? true : false;

		//basic bounds without rotation
		double left = 0;
		double right = cadDrawing.getWidth() * scale;
		double top = 0;
		double bottom = cadDrawing.getHeight() * scale;

		//cos&&sin
		double sin = 0;
		double cos = 0;

		// the origin corner is already contained in the empty rectangle
		PrecisionRectangle rect = new PrecisionRectangle();
		// The far corner is handled first because only its branch computes sin and cos, which the
		// two later corners reuse.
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

		// Example without rotation: 80 by 40 at (10,5), scale 2, gives (0,0,160,80), which moves
		// to (20,10) and expands to (19,9, 162x82).
		p.setPreciseLocation((cadDrawing.getX()) * scale, cadDrawing.getY() * scale);
		rect.translate(p);
		rect.expand(1, 1);
		bounds = Utilities.getCeilBounds(rect);
		return bounds;
  }
}
