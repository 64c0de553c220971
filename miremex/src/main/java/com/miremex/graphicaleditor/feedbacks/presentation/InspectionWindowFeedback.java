/*
 * Draws the outline of an inspection window at its scaled position and size, and reports the area
 * that outline covers. Neither method applies rotation. getBounds is therefore the scaled box
 * moved to the scaled origin and grown by one pixel on each side.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableInspectionWindow;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * <p/>
 * Feedback displaying dimensions and location of inspection window.
 */
public class InspectionWindowFeedback extends AbstractFeedback {
	private EditableInspectionWindow inspectionWindow;

	/**
	 * Creates feedback drawn for provided inspection window.
	 *
	 * @param inspectionWindow inspection window feedback is painted for
	 */
	public InspectionWindowFeedback(EditableInspectionWindow inspectionWindow) {
		super();
		this.inspectionWindow = inspectionWindow;
	}

	/**
	 * @see com.miremex.graphicaleditor.feedbacks.AbstractFeedback#paintFigure
	 */
	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.translate(Utilities.doubleToInteger(inspectionWindow.getX()*scale), Utilities.doubleToInteger(inspectionWindow.getY()*scale));
		graphics.drawRectangle(0, 0, Utilities.doubleToInteger(Math.round(inspectionWindow.getWidth()*scale)), Utilities.doubleToInteger(Math.round(inspectionWindow.getHeight()*scale)));
	}

	/**
	 * @see com.miremex.graphicaleditor.feedbacks.AbstractFeedback#getBounds
	 */
	@Override
	public org.eclipse.draw2d.geometry.Rectangle getBounds() {
		double w = inspectionWindow.getWidth()*scale;
		double h = inspectionWindow.getHeight()*scale;
		PrecisionRectangle rect = new PrecisionRectangle();
		// The union starts from an empty rectangle at (0,0), so adding (w,h), (0,h) and (w,0)
		// yields the box from the origin to (w,h). Example: width 30, height 20, scale 1.5 and
		// position (4,6) give (0,0,45,30), moved to (6,9,45,30), then expanded to (5,8,47,32).
		PrecisionPoint p = new PrecisionPoint(w, h);
		rect.union(p);
		p.setPreciseLocation(0, h);
		rect.union(p);
		p.setPreciseLocation(w, 0);
		rect.union(p);
		p.setPreciseLocation(inspectionWindow.getX()*scale, inspectionWindow.getY()*scale);
		rect.translate(p);
		rect.expand(1, 1);
		bounds = Utilities.getCeilBounds(rect);
		return bounds;
	}
}
