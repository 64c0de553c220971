/*
 * Draws a route provider as a dark blue disc 16 pixels across, centred on its point, with a white
 * zigzag across it.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.graphical.RouteProvider;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

/**
 * A route provider on the canvas: a 16 px disc with a route drawn across it, centred on its point.
 */
public class RouteProviderFigure extends AbstractSimpleFigure<RouteProvider> {

	public RouteProviderFigure(RouteProvider provider) {
		super(provider);
	}

	@Override
	public void paintFigure(Graphics graphics) {
		graphics.translate((float) getElement().getX(), (float) getElement().getY());
		graphics.setAntialias(SWT.ON);
		graphics.setBackgroundColor(ColorConstants.darkBlue);
		graphics.fillOval(-8, -8, 16, 16);
		graphics.setForegroundColor(ColorConstants.white);
		graphics.setLineWidth(2);
		// The zigzag stays within 5 of the centre, inside the disc's radius of 8.
		graphics.drawPolyline(new int[] { -5, 4, -1, -3, 2, 2, 5, -4 });
	}

	@Override
	public void update() {
		// A 21 square starting 10 before the point covers the 16 pixel disc with a margin.
		bounds.setPreciseBounds(getElement().getX() - 10, getElement().getY() - 10, 21, 21);
	}
}
