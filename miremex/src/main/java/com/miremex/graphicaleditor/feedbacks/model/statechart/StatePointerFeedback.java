/*
 * Shows a state pointer while it is being edited: a marker at a loose target end, and, while its
 * points move, the line with a filled start dot and an arrowhead. getBounds turns the pointer's
 * two points into scaled absolute coordinates, puts the bounds around them and records the line's
 * angle. paintFigure draws from those stored points and that angle, so getBounds must run before
 * painting.
 */
package com.miremex.graphicaleditor.feedbacks.model.statechart;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.statechart.EditableStatePointer;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class StatePointerFeedback extends AbstractFeedback {
	private EditableStatePointer pointer;
	private Point startPoint;
	private Point endPoint;
	private float angle;
	
	public StatePointerFeedback(EditableStatePointer pointer) {
		this.pointer = pointer;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		
		if (this.pointer.isTargetHanging()) {
			// Marker colour is red when the inherited wrong flag is set; otherwise it is green
			// when the target is connected and white when it is not.
			if (wrong) {
				graphics.setBackgroundColor(ColorConstants.red);
			} else {
				graphics.setBackgroundColor(this.pointer.isTargetConnected() ? ColorConstants.green : ColorConstants.white);
			}
			
			Point p = pointer.getTargetPoint();
			p.x = Utilities.getScaled(p.x, scale);
			p.y = Utilities.getScaled(p.y, scale);
			// Unlike the transition feedback's fixed 6 pixels, this marker's diameter follows the
			// zoom.
			int size = Utilities.getScaled(6.0, scale);
			int h = size / 2;
			graphics.fillOval(p.x - h, p.y - h, size, size);
			graphics.drawOval(p.x - h, p.y - h, size, size);
		}
		
		if (pointer.arePointsChanging()) {
			
			graphics.drawLine(startPoint, endPoint);
			graphics.setBackgroundColor(graphics.getForegroundColor());
			
			int r = Utilities.getScaled(5.0, scale);
			graphics.fillOval(startPoint.x - r, startPoint.y - r, 2 * r, 2 * r);
			
			// The half-pixel shift, the move to the end point and the rotation by the line angle
			// give the constant arrow polygon a frame whose origin is the end point and whose x
			// axis runs along the line; scaling last makes the arrow follow the zoom.
			graphics.translate(0.5f, 0.5f);
			graphics.translate(endPoint);
			graphics.rotate(angle);
			graphics.scale(scale);
			graphics.fillPolygon(FigureConstants.TRANSITION_ARROW);
		}
	}

	@Override
	public Rectangle getBounds() {

		int x = Utilities.getScaled(pointer.getX(), scale);
		int y = Utilities.getScaled(pointer.getY(), scale);

		startPoint = pointer.getPoint(0);
		startPoint.scale(scale);
		startPoint.translate(x, y);
		endPoint = pointer.getPoint(1);
		endPoint.scale(scale);
		endPoint.translate(x, y);
		
		// A margin of 10 scaled units on each side covers the start dot's radius of 5; for
		// example, x values 20 and 80 at scale 1 give bounds x 10 and width 80.
		int s = Utilities.getScaled(10.0, scale);

		bounds.x = Math.min(startPoint.x, endPoint.x) - s;
		bounds.y = Math.min(startPoint.y, endPoint.y) - s;
		
		bounds.width = Math.abs(startPoint.x - endPoint.x) + 2 * s;
		bounds.height = Math.abs(startPoint.y - endPoint.y) + 2 * s;

		// Angle in degrees of the start-to-end direction, used by paintFigure to rotate the
		// arrowhead.
		angle = (float) Math.toDegrees(Math.atan2(endPoint.y - startPoint.y, endPoint.x - startPoint.x));
		
		return bounds;
	}
	

}
