/*
 * Shows a transition while it is being edited: markers at loose source and target ends, the
 * polyline with an arrowhead while its points move, and the trigger icon unless the source is a
 * branch. getBounds fills the scaled point array relative to the transition position, finds its
 * extent plus a margin, takes the arrow angle from the last segment and places the icon at the
 * model's offset along the path. paintFigure reads those results, so getBounds must run before
 * painting.
 */
package com.miremex.graphicaleditor.feedbacks.model.statechart;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.statechart.EditableTransition;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.statechart.OMBranch;
import com.miremex.ui.PointDistanceUtilities;
import com.miremex.util.EclipseGeometry;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

public class TransitionFeedback extends AbstractFeedback {
	private EditableTransition transition;
	/**
	 * Scaled x,y pairs relative to the transition position, two ints per point.
	 */
	private int[] points;

	private boolean boundsValid = true;
	private int minX;
	private int minY;
	/**
	 * Whole degrees; the atan2 result is truncated to an int.
	 */
	private int arrowAngle;
	private PrecisionPoint iconPoint = new PrecisionPoint();
	
	public TransitionFeedback(EditableTransition transition) {
		this.transition = transition;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		
		// pushState and popState enclose the markers and polyline, so their translation, rotation,
		// scale and colours do not carry into the icon drawing after them.
		graphics.pushState();
		
		if (transition.isSourceHanging()) {
			if (wrong) {
				graphics.setBackgroundColor(ColorConstants.red);
			} else {
				graphics.setBackgroundColor(transition.isSourceConnected() ? ColorConstants.green : ColorConstants.white);
			}
			Point p = transition.getSourcePoint();
			p.x = Utilities.doubleToInteger(p.preciseX() * scale);
			p.y = Utilities.doubleToInteger(p.preciseY() * scale);
			// End markers keep a fixed 6-pixel diameter at every zoom; d is the radius, 3.
			int d = 6 / 2;
			graphics.fillOval(p.x - d, p.y - d, 6, 6);
			graphics.drawOval(p.x - d, p.y - d, 6, 6);
		}
		
		if (transition.isTargetHanging()) {
			if (wrong) {
				graphics.setBackgroundColor(ColorConstants.red);
			} else {
				graphics.setBackgroundColor(transition.isTargetConnected() ? ColorConstants.green : ColorConstants.white);
			}
			Point p = transition.getTargetPoint();
			p.x = Utilities.doubleToInteger(p.preciseX() * scale);
			p.y = Utilities.doubleToInteger(p.preciseY() * scale);
			int d = 6 / 2;
			graphics.fillOval(p.x - d, p.y - d, 6, 6);
			graphics.drawOval(p.x - d, p.y - d, 6, 6);
		}
		
		if (transition.arePointsChanging()) {
			graphics.translate(
					Utilities.doubleToInteger(transition.getX() * scale),
					Utilities.doubleToInteger(transition.getY() * scale));
			graphics.drawPolyline(points);
			
			// The polyline's last pair is its end point; the arrow frame is moved there and
			// rotated by arrowAngle before the constant arrow polygon is scaled and filled.
			graphics.translate(0.5f, 0.5f);
			graphics.translate(points[points.length - 2], points[points.length - 1]);
			
			graphics.rotate(arrowAngle);
			
			graphics.setBackgroundColor(graphics.getForegroundColor());
			graphics.scale(scale);
			graphics.fillPolygon(FigureConstants.TRANSITION_ARROW);
		}
		
		graphics.popState();
		
		// The icon is drawn after popState with the graphics scaled and moved to the unscaled
		// transition position, so iconPoint stays in model units.
		boolean drawIcon = !(transition.getModel().getSource() instanceof OMBranch);
		
		if (drawIcon) {
			graphics.setAntialias(SWT.ON);
			graphics.scale(scale);
			graphics.setBackgroundColor(ColorConstants.white);
			graphics.translate((float) transition.getX(), (float) transition.getY());
			DrawUtilities.drawTransionIcon(graphics, iconPoint, transition.getModel().getTrigger());
		}
	}

	@Override
	public Rectangle getBounds() {
		// Reallocates only when the point count changes, otherwise reuses the array.
		if (points == null || points.length != 2 * this.transition.getPointsCount()) {
			points = new int[this.transition.getPointsCount() * 2];
		}		
		
		// iconPoint becomes the point lying at the model's icon offset along the transition's
		// point list, in model units.
		GPrecisionPoint p = EclipseGeometry.newOMPrecisionPoint();
		PointDistanceUtilities.getPointAtDistance((GPointList) transition.omGetPoints(), p, transition.getModel().getIconOffset());
		EclipseGeometry.setLocation(iconPoint, p);
		
		minX = Integer.MAX_VALUE;
		minY = Integer.MAX_VALUE;
		// During the loop, width and height hold the running maximum x and y, starting from the
		// int extremes, and only become sizes afterward.
		this.bounds.width = Integer.MIN_VALUE;
		this.bounds.height = Integer.MIN_VALUE;
		for (int i = 0; i < points.length; i+=2) {
			
			Point point = this.transition.getPoint(i / 2);
			points[i] = (int) Math.floor(point.preciseX() * scale);
			points[i + 1] = (int) Math.floor(point.preciseY() * scale);
			if (points[i] < minX)
				minX = points[i];
			if (points[i] > this.bounds.width)
				this.bounds.width = points[i];
			if (points[i + 1] < minY)
				minY = points[i + 1];
			if (points[i + 1] > bounds.height)
				bounds.height = points[i + 1];
		}
		
		// Example at scale 1: x values from 10 to 50 with s 9 give width 50 + 18 - 10 = 58 and
		// minX 1, so the bounds run 9 units past each end.
		int s = (int) (9 * scale);
		this.bounds.width += 2 * s - minX;
		this.bounds.height += 2 * s - minY;
		minX -= s;
		minY -= s;

		int endPointIndex = points.length - 2; 
		// atan2 gets dx and dy in swapped order, giving the angle from the y axis, and 90 minus it
		// is the angle from the x axis; a segment pointing right (dx 10, dy 0) yields 90 - 90 = 0.
		// The transition needs at least two points, or the index endPointIndex - 2 is negative.
		arrowAngle = 90 -
				(int) Math.toDegrees(Math.atan2(
						points[endPointIndex] - points[endPointIndex - 2],
						points[endPointIndex + 1] - points[endPointIndex - 1]));
		
		// Bounds become absolute by adding the scaled transition position, while the point array
		// stays relative for the translated polyline.
		this.bounds.x = minX + Utilities.doubleToInteger(this.transition.getX() * scale);
		this.bounds.y = minY + Utilities.doubleToInteger(this.transition.getY() * scale);

		return bounds;
	}
	
}
