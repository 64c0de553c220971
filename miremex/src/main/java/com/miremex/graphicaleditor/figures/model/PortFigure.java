/*
 * Paints a port as a small disc of diameter 5 centered on the port's position. The disc is filled
 * with the disconnected-port color, chosen by the ignored state, and outlined in black at half
 * alpha. update() places an 8 × 8 box around the position, and getBounds() returns that same
 * bounds field.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

public class PortFigure extends AbstractFigure {

	private OMPort port;
	
	private static final double defaultRadius = 3;

	/** Statically relevant properties */
	private static final Set<String> relevantPropertyNames = Utilities.createHashSet(
			"x", "y");
	
	public PortFigure(OMPort port) {
		super(port);
		this.port = port;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		
		int d = 5;
		float r = d / 2f;
		graphics.setAntialias(SWT.ON);
		graphics.translate((float)port.getX() - r, (float)port.getY() - r);
		
		graphics.setLineWidthFloat(0.5f);
		graphics.setLineStyle(Graphics.LINE_SOLID);
		graphics.setBackgroundColor(FigureColors.PORT_DISCONNECTED_FILL_COLOR.getColor(isIgnored()));
		graphics.fillOval(0, 0, d, d);
		
		graphics.setForegroundColor(ColorConstants.black);
		// Alpha is set only after the fill, so the fill is opaque and only the 0.5-wide outline is
		// half transparent.
		graphics.setAlpha(128);	
		graphics.drawOval(0, 0, d, d);
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantPropertyNames;
	}

	@Override
	public Rectangle getBounds() {
		return bounds;
	}

	@Override
	public void update() {
		final int r = 4;
		// With r = 4 the box spans the position ± 4, which covers the drawn disc of radius 2.5
		// plus its outline.
		bounds.setPreciseBounds(this.port.getX() - r, this.port.getY() - r, 
				2 * r, 2 * r);	
	}	
}
