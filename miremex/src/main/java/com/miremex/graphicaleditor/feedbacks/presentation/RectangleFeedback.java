/*
 * Draws the outline of a rectangle shape, rotated about its top-left corner, and reports the
 * screen area the rotated outline covers. paintFigure translates to the scaled position and draws
 * the scaled box from the new origin. getBounds rotates three corners with the exact angle, uses
 * the origin as the fourth, and moves the union to the same position. The shape type is the
 * object-model Rectangle, so the draw2d Rectangle is written out in full in getBounds.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableRectangle;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

/**
 * <p/>
 * Feedback displaying dimensions and location of a rectangle.
 */
public class RectangleFeedback extends AbstractFeedback {
	private EditableRectangle<Rectangle> rectangle;

	/**
	 * Creates feedback of provided rectangle.
	 *
	 * @param rectangle  rectangle to create feedback of.
	 */
	public RectangleFeedback(EditableRectangle<Rectangle> rectangle) {
		super();
		this.rectangle = rectangle;
	}

	/**
	 * @see com.miremex.graphicaleditor.feedbacks.AbstractFeedback#paintFigure(org.eclipse.draw2d.Graphics)
	 */
	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.translate(Utilities.doubleToInteger(rectangle.getX()*scale), Utilities.doubleToInteger(rectangle.getY()*scale));
		graphics.rotate(Utilities.getFixed45Angle(rectangle.getRotation()));
		graphics.drawRectangle(0, 0, Utilities.doubleToInteger(Math.round(rectangle.getWidth()*scale)), Utilities.doubleToInteger(Math.round(rectangle.getHeight()*scale)));
	}

	/**
	 * @see com.miremex.graphicaleditor.feedbacks.AbstractFeedback#getBounds()
	 */
	@Override
	public org.eclipse.draw2d.geometry.Rectangle getBounds() {
		// A zero rotation skips the trigonometry, and sin and cos then go unused.
		boolean isRotated = rectangle.getRotation() != 0;
		double w = rectangle.getWidth()*scale;
		double h = rectangle.getHeight()*scale;
		double sin = 0d, cos = 0d;
		double x1 = 0, y1 = 0;
		PrecisionRectangle r = new PrecisionRectangle();
		// Each corner is rotated with the same sin and cos before it joins the union. The start
		// rectangle at (0,0) stands for the fourth corner.
		PrecisionPoint p = new PrecisionPoint(w, h);

		if (isRotated) {
			double rad = Math.toRadians(rectangle.getRotation());
			sin = Math.sin(rad);
			cos = Math.cos(rad);
			CoordinateRounder.rotatePoint(p, sin, cos);
		}
		r.union(p);
		p.setPreciseLocation(x1, h);
		if (isRotated) CoordinateRounder.rotatePoint(p, sin, cos);
		r.union(p);
		p.setPreciseLocation(w, y1);
		if (isRotated) CoordinateRounder.rotatePoint(p, sin, cos);
		r.union(p);
		p.setPreciseLocation(rectangle.getX()*scale, rectangle.getY()*scale);
		r.translate(p);
		// Adds one pixel on every side. For example, position (5,5), size 30 by 10 and scale 1
		// give (5,5,30,10), which becomes (4,4,32,12).
		r.expand(1, 1);
		bounds = Utilities.getCeilBounds(r);
		return bounds;
	}
}
