/*
 * Draws a rounded-rectangle outline at its scaled position, rotated about its top-left corner, and
 * reports the screen area the rotated box covers. paintFigure reuses the cornerBox field, whose
 * location stays (0,0), and sets only its size before each draw. getBounds follows the same
 * three-corner union as RectangleFeedback, so the rounded corners lie inside the bounding box of
 * the sharp ones.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation3d.EditableRoundRectangle;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * <p/>
 * Feedback displaying dimensions and location of a round rectangle.
 */
public class RoundRectangleFeedback extends AbstractFeedback {
	private EditableRoundRectangle roundRectangle;
	/**
	 * Reused on every paint; nothing changes its x and y, so it stays anchored at the translated
	 * origin.
	 */
	private Rectangle cornerBox = new Rectangle();

	/**
	 * Creates feedback of provided round rectangle.
	 *
	 * @param roundRectangle  round rectangle to create feedback of.
	 */
	public RoundRectangleFeedback(EditableRoundRectangle roundRectangle) {
		super();
		this.roundRectangle = roundRectangle;
	}

	/**
	 * @see AbstractFeedback#paintFigure
	 */
	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.translate(Utilities.doubleToInteger(roundRectangle.getX()*scale), Utilities.doubleToInteger(roundRectangle.getY()*scale));
		graphics.rotate(Utilities.getFixed45Angle(roundRectangle.getRotation()));
		cornerBox.width = Utilities.doubleToInteger(roundRectangle.getWidth()*scale);
		cornerBox.height = Utilities.doubleToInteger(roundRectangle.getHeight()*scale);
		// The radius is doubled because drawRoundRectangle takes the full width and height of the
		// corner arc. Example: radius 5 at scale 2 gives an arc of 20.
		int arc = Utilities.doubleToInteger(roundRectangle.getCornerRadius()*2*scale);

		graphics.drawRoundRectangle(cornerBox, arc, arc);
	}

	/**
	 * @see AbstractFeedback#getBounds
	 */
	@Override
	public Rectangle getBounds() {
		boolean isRotated = roundRectangle.getRotation() != 0;
		double w = roundRectangle.getWidth()*scale;
		double h = roundRectangle.getHeight()*scale;
		double sin = 0d, cos = 0d;
		// x1 and y1 stay 0; they give the left and top edges of the corner points below.
		double x1 = 0, y1 = 0;
		PrecisionRectangle r = new PrecisionRectangle();
		PrecisionPoint p = new PrecisionPoint(w, h);

		if (isRotated) {
			double rad = Math.toRadians(roundRectangle.getRotation());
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
		p.setPreciseLocation(roundRectangle.getX()*scale, roundRectangle.getY()*scale);
		r.translate(p);
		// Example, unrotated: width 60, height 40, position (10,10) and scale 0.5 give
		// (0,0,30,20), moved to (5,5,30,20) and expanded to (4,4,32,22).
		r.expand(1, 1);
		bounds = Utilities.getCeilBounds(r);
		return bounds;
	}
}
