/*
 * Draws a line's feedback as one segment from its start to its scaled, rotated end point, and
 * reports the pixels that segment covers. The end point is fetched from the line again and rotated
 * in place on every paint and bounds call. The endPoint field only holds it between those steps,
 * so neither method depends on the other having run.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableLine;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * <p/>
 * Feedback displaying dimensions and location of line.
 */
public class LineFeedback extends AbstractFeedback {
	private EditableLine line;
	private PrecisionPoint endPoint;

	/**
	 * Creates feedback of provided line.
	 *
	 * @param line  line to create feedback of.
	 */
	public LineFeedback(EditableLine line) {
		super();
		this.line = line;
	}

	/**
	 * @see com.miremex.graphicaleditor.feedbacks.AbstractFeedback#paintFigure(Graphics)
	 */
	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.translate(Utilities.doubleToInteger(line.getX()*scale), Utilities.doubleToInteger(line.getY()*scale));
		// Point 1 is drawn as an offset from the translated origin, so the segment always starts
		// at (0,0).
		endPoint = line.getPrecisePoint(1);
		CoordinateRounder.rotatePoint(endPoint, line.getRotation());
		graphics.drawLine(0, 0,
					Utilities.doubleToInteger(endPoint.preciseX()*scale),
					Utilities.doubleToInteger(endPoint.preciseY()*scale));
	}

	/**
	 * @see com.miremex.graphicaleditor.feedbacks.AbstractFeedback#getBounds()
	 */
	@Override
	public Rectangle getBounds() {
		endPoint = line.getPrecisePoint(1);
		CoordinateRounder.rotatePoint(endPoint, line.getRotation());
		// The box starts at the smaller of the start and end coordinates, one pixel out, and spans
		// the absolute end offset plus three. Example: start (10,10), rotated end (-30,20) and
		// scale 1 give location (-21,9), width 33 and height 23.
		bounds.setLocation(
					Utilities.doubleToInteger((line.getX() + Math.min(0, endPoint.preciseX()))*scale) - 1,
					Utilities.doubleToInteger((line.getY() + Math.min(0, endPoint.preciseY()))*scale) - 1);
		bounds.setWidth(Utilities.doubleToInteger(Math.abs(endPoint.preciseX()*scale)) + 3);
		bounds.setHeight(Utilities.doubleToInteger(Math.abs(endPoint.preciseY()*scale)) + 3);

		return bounds;
	}
}
