/*
 * Draws a 3D camera as a dark grey body with a triangular lens, around the camera's point.
 */
package com.miremex.graphicaleditor.figures.presentation3d;

import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

/**
 * A 3D camera on the canvas: a small camera body with its lens, centred on its point.
 */
public class Camera3DFigure extends AbstractSimpleFigure<Camera3D> {

	public Camera3DFigure(Camera3D camera) {
		super(camera);
	}

	@Override
	public void paintFigure(Graphics graphics) {
		graphics.translate((float) getElement().getX(), (float) getElement().getY());
		graphics.setAntialias(SWT.ON);
		graphics.setBackgroundColor(ColorConstants.darkGray);
		// The body runs from x -8 to 4 and y -5 to 5; the lens widens from (4, 0) to x 9, so the
		// shape fits the ±10 bounds.
		graphics.fillRectangle(-8, -5, 12, 10);
		graphics.fillPolygon(new int[] { 4, 0, 9, -5, 9, 5 });
	}

	@Override
	public void update() {
		bounds.setPreciseBounds(getElement().getX() - 10, getElement().getY() - 10, 21, 21);
	}
}
