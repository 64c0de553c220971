/*
 * Draws a network port as a white 10 by 10 square with a dark grey outline, centred on the port's
 * point. update sets the bounds and paintFigure draws into them, so update must run first.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;

/**
 * A network port: a square of 10 by 10 about its point, where the connection helper finds it.
 */
public class NetworkPortFigure extends AbstractShapeFigure {
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] { "x", "y" });

	private final NetworkPort port;

	public NetworkPortFigure(NetworkPort port) {
		super(port);
		this.port = port;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.setBackgroundColor(ColorConstants.white);
		graphics.fillRectangle(getBounds());
		graphics.setForegroundColor(ColorConstants.darkGray);
		// Shrinking by one keeps the outline's right and bottom edges inside the filled area.
		graphics.drawRectangle(getBounds().getResized(-1, -1));
	}

	@Override
	public void update() {
		bounds.setPreciseBounds(port.getX() - 5, port.getY() - 5, 10, 10);
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
}
