/*
 * Draws an output element as a nearly closed circle with an arrow leaving to the right, centered
 * on the element's x and y; update sets a fixed square around that point.
 */
package com.miremex.graphicaleditor.figures.output;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class OutputFigure extends AbstractSimpleFigure<OMAbstractGraphicalElement>
{
	public OutputFigure(OMOutput element)
	{
		super(element);
	}

	@Override
	public void update()
	{
		// A 37 by 37 square from x-18 to x+18, covering the circle of radius 7 and the arrow tip
		// at x+12.
		int size = 18;
		bounds.setPreciseBounds(getElement().getX() - size, getElement().getY() - size, size * 2 + 1, size * 2 + 1);
	}

	@Override
	public void paintFigure(Graphics graphics)
	{
		graphics.translate((float) getElement().getX(), (float) getElement().getY());
		
		// Draw an open circle with an outgoing arrow
		graphics.setLineWidth(1);
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setAntialias(SWT.ON);
		graphics.setForegroundColor(FigureColors.OUTPUT.getColor(isIgnored()));
		graphics.setLineWidth(2);
		// The arc starts at 30 degrees and spans 300, leaving a 60 degree gap on the right where
		// the bar and triangle leave the circle.
		graphics.drawArc(-7, -7, 14, 14, 30, 300);
		graphics.setBackgroundColor(FigureColors.OUTPUT.getColor(isIgnored()));
		graphics.fillRectangle(1, -1, 8, 2);
		graphics.fillPolygon(new int[]{8, -3, 12, 0, 8, 3});
	}
}
