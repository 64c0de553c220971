/*
 * Draws an outline of an image's area on the canvas and reports the screen rectangle that outline
 * covers. paintFigure moves the graphics origin to the image's scaled position, rotates it and
 * draws a rectangle of the scaled size there. getBounds rotates the same box's corners with the
 * exact angle and shifts them to the same position. Both methods read the image and the inherited
 * scale on every call.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableImage;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * <p/>
 * Feedback displaying image dimensions and location on the canvas.
 */
public class ImageFeedback extends AbstractFeedback {
	private EditableImage image;

	/**
	 * Creates feedback of provided image.
	 *
	 * @param image  image to create feedback of.
	 */
	public ImageFeedback(EditableImage image) {
		super();
		this.image = image;
	}

	/**
	 * @see com.miremex.graphicaleditor.feedbacks.AbstractFeedback#paintFigure(Graphics)
	 */
	@Override
	protected void paintFigure(Graphics graphics) {
		// The translation makes the image's top-left corner the drawing origin, so the rectangle
		// below starts at (0,0).
		graphics.translate(Utilities.doubleToInteger(image.getX()*scale), Utilities.doubleToInteger(image.getY()*scale));
		graphics.rotate(Utilities.getFixed45Angle(image.getRotation()));
		graphics.drawRectangle(0, 0, Utilities.doubleToInteger(Math.round(image.getWidth()*scale)), Utilities.doubleToInteger(Math.round(image.getHeight()*scale)));
	}

	/**
	 * @see com.miremex.graphicaleditor.feedbacks.AbstractFeedback#getBounds()
	 */
	@Override
	public Rectangle getBounds() {
		boolean isRotated = image.getRotation() != 0;
		double w = image.getWidth()*scale;
		double h = image.getHeight()*scale;
		double sin = 0d, cos = 0d;
		double x1 = 0, y1 = 0;
		PrecisionRectangle r = new PrecisionRectangle();
		// The empty start rectangle at (0,0) stands for the fourth corner, so only three corners
		// are unioned in. Example, unrotated: width 50, height 25, position (10,20) and scale 2
		// give (0,0,100,50), moved to (20,40,100,50) and expanded to (19,39,102,52).
		PrecisionPoint p = new PrecisionPoint(w, h);

		if (isRotated) {
			double rad = Math.toRadians(image.getRotation());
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
		p.setPreciseLocation(image.getX()*scale, image.getY()*scale);
		r.translate(p);
		r.expand(1, 1);
		bounds = Utilities.getCeilBounds(r);

		return bounds;
	}
}
