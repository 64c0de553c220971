/*
 * Draws feedback for a rectangle area. getBounds finds the box around the rectangle's corners
 * after rotation, and paintFigure draws the rectangle at its scaled position, turned by the angle
 * from Utilities.getFixed45Angle.
 */
package com.miremex.graphicaleditor.feedbacks.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditableRectangleArea;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class RectangleAreaFeedback extends AbstractFeedback {

	EditableRectangleArea editable;
	public RectangleAreaFeedback(EditableRectangleArea editable){
		this.editable = editable;
	}
	
	@Override
	public Rectangle getBounds() {
		float rotation = editable.getRotation();
		boolean rotated = rotation != 0.0;
		
		double width = editable.getWidth()*scale, height = editable.getHeight()*scale;	
		double sin = 0.0, cos = 0.0;
		// The new rectangle sits at (0,0), so it already covers the corner at the origin, which
		// rotation leaves in place. The other three corners are added one by one and rotated first
		// when the angle is not zero.
		PrecisionRectangle rectBounds = new PrecisionRectangle();
		
		PrecisionPoint p = new PrecisionPoint(width, height);
		if(rotated){
			double d = Math.toRadians(rotation);
			sin = Math.sin(d);
			cos = Math.cos(d);
			
			Utilities.rotatePointByDegrees(p, sin, cos);
		}
		rectBounds.union(p);
		p.setPreciseLocation(0, height);
		if(rotated){
			Utilities.rotatePointByDegrees(p, sin, cos);
		}
		rectBounds.union(p);
		p.setPreciseLocation(width, 0);
		if(rotated){
			Utilities.rotatePointByDegrees(p, sin, cos);
		}
		rectBounds.union(p);
		p.setPreciseLocation(editable.getX()*scale, editable.getY()*scale);
		rectBounds.translate(p);
		// After the move to the scaled position, the box grows by 1 on each side, and
		// Utilities.getCeilBounds turns it into the stored integer bounds.
		rectBounds.expand(1, 1);

		bounds = Utilities.getCeilBounds(rectBounds);
		
		return bounds;
	}
	@Override
	protected void paintFigure(Graphics g) {
		g.translate(Utilities.doubleToInteger(editable.getX()*scale), Utilities.doubleToInteger(editable.getY()*scale));
		
		g.rotate(Utilities.getFixed45Angle(editable.getRotation()));
  		g.drawRectangle(0, 0, Utilities.doubleToInteger(Math.round(editable.getWidth()*scale)), Utilities.doubleToInteger(Math.round(editable.getHeight()*scale)));
	}


}
