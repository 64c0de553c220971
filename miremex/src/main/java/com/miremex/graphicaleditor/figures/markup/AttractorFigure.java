package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.ui.CoordinateRounder;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

/**
 * Figure of an attractor: a small ring with a crosshair and an arrow in the attractor's direction.
 * The arrow's shaft starts {@link #LINE_OFFSET} pixels from the centre, beyond the crosshair, and
 * is {@link #LINE_LENGTH} long, so its tip touches the ring the attractor's feedback draws.
 */
public class AttractorFigure extends AbstractFigure {

	public static final int LINE_OFFSET = 7;
	public static final int LINE_LENGTH = 13;

	private static final int RADIUS = 3;
	private static final int TICK_MIN = 4;
	private static final int TICK_MAX = 7;
	private static final int SIZE = LINE_OFFSET + LINE_LENGTH;

	private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet("x", "y", "Rotation");

	private OMAttractor attractor;

	public AttractorFigure(OMAttractor attractor) {
		super(attractor);
		this.attractor = attractor;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return RELEVANT_PROPERTIES;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		graphics.translate((int) Math.round(attractor.getX()), (int) Math.round(attractor.getY()));
		graphics.setLineWidth(1);
		graphics.drawOval(-RADIUS, -RADIUS, 2 * RADIUS, 2 * RADIUS);
		graphics.drawLine(TICK_MIN, 0, TICK_MAX, 0);
		graphics.drawLine(-TICK_MIN, 0, -TICK_MAX, 0);
		graphics.drawLine(0, -TICK_MIN, 0, -TICK_MAX);
		graphics.drawLine(0, TICK_MIN, 0, TICK_MAX);
		// The arrow is drawn pointing up and turned, so rotation 0 points along +x.
		DrawUtilities.drawAttractorArrow(graphics, attractor.getRotation() + 90.0f);
		graphics.translate(-(int) Math.round(attractor.getX()), -(int) Math.round(attractor.getY()));
	}

	@Override
	public void update() {
		CoordinateRounder.updateLocation(attractor, location);
		bounds.x = (int) Math.floor(attractor.getX()) - SIZE;
		bounds.y = (int) Math.floor(attractor.getY()) - SIZE;
		bounds.width = 2 * SIZE + 1;
		bounds.height = 2 * SIZE + 1;
	}

	@Override
	public boolean containsPoint(double x, double y, int tolerance) {
		return Math.hypot(x - attractor.getX(), y - attractor.getY()) <= TICK_MAX + tolerance;
	}
}
