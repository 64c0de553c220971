/*
 * Draws a lift as a rectangle of its scaled width and height, centred on its position and turned
 * by its rotation. getBounds builds the same rectangle grown by 5 pixels each way. It rotates the
 * four corners about the centre, moves them to the scaled position, and takes their bounding box.
 */
package com.miremex.graphicaleditor.feedbacks.markup.material;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableLift;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class LiftFeedback extends AbstractFeedback {

	EditableLift lift;

	public LiftFeedback(EditableLift lift) {
		this.lift = lift;
	}

	@Override
	public void paintFigure(Graphics g) {
		DrawUtilities.translateGraphics(g, lift, scale);
		// Rotation is applied after the translation so the rectangle turns about the lift's
		// centre.
		DrawUtilities.rotateGraphics(g, lift.getRotation());
		g.setLineWidth(1);
		Path path = new Path(null);
		float w = (float) (lift.getWidth() * scale);
		float h = (float) (lift.getHeight() * scale);
		path.addRectangle(-w / 2, -h / 2, w, h);
		g.drawPath(path);
		path.dispose();
	}

	@Override
	public Rectangle getBounds() {
		double screens = 5;
		double w = lift.getWidth() * scale;
		double h = lift.getHeight() * scale;
		double x1 = -screens - w / 2;
		double y1 = -screens - h / 2;
		double x2 = w / 2 + screens;
		double y2 = h / 2 + screens;
		// The corners are x,y pairs in the order top-left, top-right, bottom-right, bottom-left.
		// Rotating before translating keeps the centre as the pivot.
		double[] points = new double[] {x1, y1, x2, y1, x2, y2, x1, y2};
		Utilities.rotatePoints(points, lift.getRotation(), 0, 0);
		Utilities.translatePoints(points, lift.getX() * scale, lift.getY() * scale);
		Utilities.findBoundsOfPoints(preciseBounds, points);
		bounds.setBounds(preciseBounds);
		return bounds;
	}
	
}
