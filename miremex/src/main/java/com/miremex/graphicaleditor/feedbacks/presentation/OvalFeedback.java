/*
 * Draws the outline of an oval centred on its position, and reports the screen rectangle its
 * rotated bounding box covers. paintFigure translates to the scaled centre, rotates, and draws the
 * ellipse around that centre. getBounds takes the four corners of the half-size box around the
 * centre, rotates them with the exact angle and moves the result to the centre. Only the inherited
 * bounds are kept between calls.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableOval;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * <p/>
 * Feedback displaying dimensions and location of an oval.
 */
public class OvalFeedback extends AbstractFeedback {
	private EditableOval oval;

	/**
	 * Creates feedback of provided oval.
	 *
	 * @param oval  oval to create feedback of.
	 */
	public OvalFeedback(EditableOval oval) {
		super();
		this.oval = oval;
	}

	/**
	 * @see com.miremex.graphicaleditor.feedbacks.AbstractFeedback#paintFigure(Graphics)
	 */
	@Override
	protected void paintFigure(Graphics graphics) {
		// The translation uses float coordinates instead of the integer conversion, so the centre
		// is not snapped to a whole pixel first.
		graphics.translate((float) (oval.getX()*scale), (float) (oval.getY()*scale));
		graphics.rotate(Utilities.getFixed45Angle(oval.getRotation()));
		// Offsets of minus half the width and height place the ellipse's box around the centre
		// origin.
		graphics.drawOval(
			-Utilities.doubleToInteger(oval.getWidth()*scale/2),
			-Utilities.doubleToInteger(oval.getHeight()*scale/2),
			Utilities.doubleToInteger(oval.getWidth()*scale),
			Utilities.doubleToInteger(oval.getHeight()*scale));
	}

	/**
	 * @see com.miremex.graphicaleditor.feedbacks.AbstractFeedback#getBounds()
	 */
	@Override
	public Rectangle getBounds() {
		boolean isRotated = oval.getRotation() != 0;
		double w = oval.getWidth()*scale/2;
		double h = oval.getHeight()*scale/2;
		double sin = 0d, cos = 0d;
		PrecisionRectangle r = new PrecisionRectangle();
		// w and h are half sizes, so all four corners are needed; the empty start rectangle at
		// (0,0) is the centre and lies inside them. Example, unrotated: width 40, height 20,
		// centre (100,50) and scale 1 give (-20,-10,40,20), moved to (80,40,40,20) and expanded to
		// (79,39,42,22).
		PrecisionPoint p = new PrecisionPoint(-w, -h);

		if (isRotated) {
			double rad = Math.toRadians(oval.getRotation());
			sin = Math.sin(rad);
			cos = Math.cos(rad);
			CoordinateRounder.rotatePoint(p, sin, cos);
		}
		r.union(p);
		p.setPreciseLocation(w, h);
		if (isRotated) CoordinateRounder.rotatePoint(p, sin, cos);
		r.union(p);
		p.setPreciseLocation(-w, h);
		if (isRotated) CoordinateRounder.rotatePoint(p, sin, cos);
		r.union(p);
		p.setPreciseLocation(w, -h);
		if (isRotated) CoordinateRounder.rotatePoint(p, sin, cos);
		r.union(p);
		p.setPreciseLocation(oval.getX()*scale, oval.getY()*scale);
		r.translate(p);
		r.expand(1, 1);
		bounds = Utilities.getCeilBounds(r);
		return bounds;
	}
}
