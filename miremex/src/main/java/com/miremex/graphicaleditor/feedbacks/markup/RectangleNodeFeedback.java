/*
 * Draws the editing feedback for a rectangle node as an outline of its scaled width and height,
 * translated and rotated to the node. It then paints the node's slope through a SlopeFeedback
 * created from the model's slope at construction. setScale and setOperationClass are forwarded to
 * that slope feedback, so it uses the same zoom and operation state as this one. getBounds rotates
 * the scaled corners about the node origin, moves them to the scaled position, and rounds the
 * result up to integer bounds.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableRectangleNode;
import com.miremex.graphicaleditor.editable.markup.ped.EditableSlope;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.ped.SlopeFeedback;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class RectangleNodeFeedback extends AbstractFeedback {
	private EditableRectangleNode rectangleNode;
	private SlopeFeedback slopeFeedback;
	
	public RectangleNodeFeedback(EditableRectangleNode rectangleNode) {
		this.rectangleNode = rectangleNode;
		this.slopeFeedback = new SlopeFeedback(new EditableSlope(rectangleNode.getModel().getSlope()));
	}

	@Override
	public void setScale(double scale) {
		super.setScale(scale);
		// Without this forwarding, the slope would be painted at a different scale from the
		// outline.
		slopeFeedback.setScale(scale);
	}
	
	@Override
	public void setOperationClass(
			Class<? extends IOperation> operationClass, boolean isPreferred) {
		super.setOperationClass(operationClass, isPreferred);
		slopeFeedback.setOperationClass(operationClass, isPreferred);
	}
	
	@Override
	protected void paintFigure(Graphics graphics) {
		// The slope is painted after this translate and rotate, so it shares the node's position
		// and angle.
		graphics.translate(Utilities.doubleToInteger(rectangleNode.getX() * scale), Utilities.doubleToInteger(rectangleNode.getY() * scale));
		graphics.rotate(Utilities.getFixed45Angle(rectangleNode.getRotation()));
		// The width and height are scaled, rounded and converted to int before drawing.
		graphics.drawRectangle(0, 0, Utilities.doubleToInteger(Math.round(rectangleNode.getWidth() * scale)), Utilities.doubleToInteger(Math.round(rectangleNode.getHeight() * scale)));
		slopeFeedback.paint(graphics);
	}

	@Override
	public Rectangle getBounds() {
		float angle = rectangleNode.getRotation();
		boolean isRotation = angle != 0;
		double sin = 0, cos = 0;
		double w = rectangleNode.getWidth() * scale, h = rectangleNode.getHeight() * scale;
		PrecisionRectangle newBounds = new PrecisionRectangle();
		PrecisionPoint tempPoint = new PrecisionPoint(w, h);
		// At angle 0, sin and cos are never computed and the corners stay unrotated.
		if (isRotation) {
			double a = Math.toRadians(angle);
			sin = Math.sin(a);
			cos = Math.cos(a);
			CoordinateRounder.rotate(tempPoint, sin, cos);
		}
		newBounds.union(tempPoint);
		tempPoint.setPreciseLocation(0, h);
		if (isRotation) CoordinateRounder.rotate(tempPoint, sin, cos);
		newBounds.union(tempPoint);
		tempPoint.setPreciseLocation(w, 0);
		if (isRotation) CoordinateRounder.rotate(tempPoint, sin, cos);
		newBounds.union(tempPoint);
		// Rotation is about the node origin, so the box is moved to the scaled position only after
		// all corners are rotated.
		tempPoint.setPreciseLocation(rectangleNode.getX() * scale, rectangleNode.getY() * scale);
		newBounds.translate(tempPoint);
		newBounds.expand(1, 1);

		if (rectangleNode.getModel().isSloped())
			slopeFeedback.getBounds();

		// Replaces the bounds field with the integer rectangle from getCeilBounds.
		bounds = Utilities.getCeilBounds(newBounds);
		return bounds;
	}
}
