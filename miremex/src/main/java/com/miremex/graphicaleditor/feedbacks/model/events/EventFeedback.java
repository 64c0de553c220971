/*
 * Draws an event's outline as a polygon centered on the editable's position, at the current zoom
 * scale. setScale fills the scaled polygon coordinates, getBounds derives the painted area from
 * the same centered origin, and paintFigure moves the origin there before drawing. Nothing is
 * drawn until setScale has run at least once, because the polygon array starts out null.
 */
package com.miremex.graphicaleditor.feedbacks.model.events;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class EventFeedback extends AbstractFeedback {

	private AbstractGraphicalEditable editable;
	/**
	 * Scaled copy of the event polygon's coordinates; stays null until setScale runs, which
	 * paintFigure checks before drawing.
	 */
	private int[] polygonPoints = null;
	
	public EventFeedback(AbstractGraphicalEditable editable) {
		this.editable = editable;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.translate(
				Utilities.getScaled(editable.getX() - FigureConstants.EVENT_SIZE.width / 2, scale), 
				Utilities.getScaled(editable.getY() - FigureConstants.EVENT_SIZE.height / 2, scale));
		if (polygonPoints != null) {
			graphics.drawPolygon(polygonPoints);
		}
	}

	@Override
	public Rectangle getBounds() {
		// Bounds reach one pixel beyond the scaled event box on every side (x and y minus 1, width
		// and height plus 2), leaving a margin for the outline stroke.
		bounds.x = Utilities.getScaled(
				editable.getX() - FigureConstants.EVENT_SIZE.width / 2,
				scale) - 1;
		bounds.y = Utilities.getScaled(
				editable.getY() - FigureConstants.EVENT_SIZE.height / 2,
				scale) - 1;
		bounds.width = Utilities.getScaled(FigureConstants.EVENT_SIZE.width, scale) + 2;
		bounds.height = Utilities.getScaled(FigureConstants.EVENT_SIZE.height, scale) + 2;
		return bounds;
	}

	@Override
	public void setScale(double scale) {
		super.setScale(scale);
		// Reallocates only when the array is missing or its length differs from the constant's;
		// otherwise the existing array is overwritten.
		if (polygonPoints == null || polygonPoints.length != FigureConstants.EVENT_POINTS.length) {
			polygonPoints = new int[FigureConstants.EVENT_POINTS.length];
		}
		for (int i = 0; i < FigureConstants.EVENT_POINTS.length; i++) {
			polygonPoints[i] = Utilities.getScaled(FigureConstants.EVENT_POINTS[i], scale);
		}
	}
}
