/*
 * Paints an omniverse connector as a green disc of diameter 16 with a 2-unit white ring inset 2
 * units from the edge, centered on the element's position. update() reserves a square of half-size
 * 18, so the figure covers 37 × 37 units, well beyond the painted disc.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMOmniverseConnector;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class OmniverseConnectorFigure extends AbstractSimpleFigure<OMAbstractGraphicalElement> {
	
	public OmniverseConnectorFigure(OMOmniverseConnector element) {
		super(element);
	}

	/**
	 * Paints a green circle with a white ring inside
	 */
	@Override
	public void paintFigure(Graphics graphics) {
		final int d = 16;
		final int r = d / 2;

		graphics.translate((float) getElement().getX(), (float) getElement().getY());

		graphics.setLineWidth(1);
		graphics.setLineStyle(Graphics.LINE_SOLID);
		graphics.setAntialias(SWT.ON);
		graphics.setBackgroundColor(ColorConstants.green);
		graphics.fillOval(-r, -r, d, d);
		graphics.setForegroundColor(ColorConstants.white);
		graphics.setLineWidth(2);
		graphics.drawOval(-r + 2, -r + 2, d - 4, d - 4);
	}

	@Override
	public void update() {
		final int r = 18;
		// For an element at (100, 100), the bounds start at (82, 82) and are 37 wide and high.
		bounds.setPreciseBounds(getElement().getX() - r, getElement().getY() - r, 2*r + 1, 2*r + 1);
	}		
}
