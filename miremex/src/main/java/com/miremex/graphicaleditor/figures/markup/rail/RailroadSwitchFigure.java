/*
 * Draws a railroad switch as a gray-outlined filled circle centred on the switch's x and y. update
 * derives the logical radius from the model and sizes the bounds around that centre from the
 * zoom-dependent outer radius. zoomChanged stores the zoom and reruns update. paintFigure reads
 * the radius field, so update has to run before the first paint.
 */
package com.miremex.graphicaleditor.figures.markup.rail;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class RailroadSwitchFigure extends AbstractShapeFigure implements ZoomListener {
	private RailroadSwitch railroadSwitch;
	private double zoom = 1.0;
	/* to simplify the code a bit, all calculations are done in logical coordinates,
	 * whereas all drawing is done scaled
	 */
	double radius;

	public RailroadSwitchFigure(RailroadSwitch element) {
		super(element);
		this.railroadSwitch = element;
	}

	private final static Set<String> relevantProperties = Utilities.createHashSet(
			"x", "y", "Rotation");

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		graphics.setLineWidthFloat(0f);

		graphics.translate((float) railroadSwitch.getX(),
				(float) railroadSwitch.getY());
		Path path = new Path(null);
		float outerRadius = (float) getOuterRadius(radius, zoom);
		float outerDiameter = 2 * outerRadius;
		path.addArc(-outerRadius, -outerRadius, outerDiameter, outerDiameter, 0,
				360);

		graphics.setForegroundColor(ColorConstants.gray);
		// The stroke scales with the circle, so an outer radius of 10 gives a 2-unit line.
		graphics.setLineWidthFloat(outerRadius / 5f);
		graphics.fillPath(path);
		graphics.drawPath(path);

		path.dispose();

	}

	/**
	 * Adds a margin of 4 divided by the zoom, with the zoom floored at 1: radius 6 gives 10 at
	 * zoom 0.5 or 1, and 7 at zoom 4.
	 */
	public static double getOuterRadius(double radius, double zoom) {
		// don't make less than 1 logical pixel on small zoom
		return radius + 4 / Math.max(zoom, 1);
	}

	/**
	 * The model's switch radius is divided by 1.5, so a switch radius of 9 gives 6.
	 */
	public static double getRadius(RailroadSwitch element) {
		return ModelUtilities.getSwitchRadius(element) / 1.5;
	}

	@Override
	public void update() {
		// do only logical calculations, but paint zoomed
		radius = getRadius(railroadSwitch);
		double shapeScale = 1;
		// Outer diameter plus 3 units of margin on each side: with radius 6 at zoom 1 the width is
		// 26, and a switch at x = 100 gets bounds.x = round(100 - 13) = 87.
		double width = 2 * getOuterRadius(radius, zoom) + 3 * 2;
		double height = width;
		// need floats for exact location, otherwise, at low zoom, location will be offset
		bounds.x = (int) Math.round(railroadSwitch.getX() * shapeScale - width / 2);
		bounds.y = (int) Math.round(railroadSwitch.getY() * shapeScale - height / 2);
		bounds.width = (int) Math.floor(width);
		bounds.height = (int) Math.floor(height);
	}

	@Override
	public void zoomChanged(double zoom) {
		this.zoom = zoom;
		update();
	}
}
