/*
 * Draws a 3D light as an orange disc of radius 5 with eight rays around it, centred on the light's
 * point.
 */
package com.miremex.graphicaleditor.figures.presentation3d;

import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

/**
 * A 3D light on the canvas: a small sun with its rays, centred on its point.
 */
public class Light3DFigure extends AbstractSimpleFigure<Light3D> {

	public Light3DFigure(Light3D light) {
		super(light);
	}

	@Override
	public void paintFigure(Graphics graphics) {
		graphics.translate((float) getElement().getX(), (float) getElement().getY());
		graphics.setAntialias(SWT.ON);
		graphics.setBackgroundColor(ColorConstants.orange);
		graphics.setForegroundColor(ColorConstants.orange);
		graphics.fillOval(-5, -5, 10, 10);
		for (int i = 0; i < 8; i++) {
			// One ray every 45 degrees, each from radius 7 to 10; e.g. i = 1 gives (5, 5) to (7,
			// 7) after rounding.
			double angle = Math.PI * i / 4;
			graphics.drawLine((int) Math.round(7 * Math.cos(angle)), (int) Math.round(7 * Math.sin(angle)),
					(int) Math.round(10 * Math.cos(angle)), (int) Math.round(10 * Math.sin(angle)));
		}
	}

	@Override
	public void update() {
		// The 21 square starting 10 before the point holds the ray tips at radius 10.
		bounds.setPreciseBounds(getElement().getX() - 10, getElement().getY() - 10, 21, 21);
	}
}
