package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class LineFigure extends AbstractShapeFigure {

	private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet(new String[] {
		"x",
		"y",
		"dX",
		"dY",
		"Line Width",
		"Line Color",
		"Line Style"
	});

	private Line line;
	/**
	 * Absolute endpoint coordinates filled by update and reused by containsPoint, so hit testing
	 * reflects the last update.
	 */
	double[] absolutePoints = new double[4];

	public LineFigure(Line line) {
		super(line);
		this.line = line;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return RELEVANT_PROPERTIES;
	}

	@Override
	public void update() {
		// Pads the bounds by half the stroke plus 1 pixel, so a width of 4 gives 3. A line with no
		// colour gets no padding.
		double lineMargin = line.getLineColor() == null ? 0 : line.getLineWidth() / 2 + 1;
		absolutePoints[0] = line.getX();
		absolutePoints[1] = line.getY();
		absolutePoints[2] = line.getX() + line.getDX();
		absolutePoints[3] = line.getY() + line.getDY();
		Utilities.convertToAbsolute(absolutePoints, line.getGroup());
		Utilities.findBoundsOfPoints(bounds, absolutePoints);
		bounds.x -= lineMargin;
		bounds.y -= lineMargin;
		bounds.width += 2 * lineMargin;
		bounds.height += 2 * lineMargin;

		createLineColor(line.getLineColor());
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		if (lineColor != null) {
			graphics.setLineAttributes(new LineAttributes((float)line.getLineWidth()));
			Utilities.applyLineStyle(graphics, line.getLineStyle(), line.getLineWidth());
			// A line material takes precedence over the line colour and its alpha.
			if (line.getLineMaterial() != null) {
				graphics.setForegroundPattern(Utilities.getPatternForMaterial(line.getLineMaterial(), getAlpha()));
			} else {
				graphics.setForegroundColor(lineColor);
				graphics.setAlpha(lineColorAlpha);
			}
			Path path = new Path(Display.getCurrent());
    	    path.moveTo((float) line.getX(),(float) line.getY());
    	    path.lineTo((float)(line.getX() + line.getDX()),(float)(line.getY() + line.getDY()));
    	    graphics.drawPath(path);
    	    path.dispose();
		}
		Utilities.dropLineStyle(graphics);
	}

	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}

	@Override
	public boolean containsPoint(double x, double y, int margin) {
		// The bounds check comes first and rejects most points before the distance arithmetic.
		if (!bounds.getExpanded(margin, margin).contains(Utilities.doubleToInteger(x), Utilities.doubleToInteger(y))) {
			return false;
		}

		// Squared distance from the point to the infinite line through both ends
		double dx = absolutePoints[2] - absolutePoints[0];
		double dy = absolutePoints[3] - absolutePoints[1];
		// This is the cross product. Squared and divided by the squared length, it gives the
		// squared perpendicular distance. For (0,0)-(10,0) and point (5,3): 30² / 100 = 9, so the
		// point hits when the margin is 3 or more, and a point on the line hits with margin 0.
		double distance = dx * y - dy * x + (absolutePoints[0] * absolutePoints[3] - absolutePoints[2] * absolutePoints[1]);
		if (dx == 0 && dy == 0) {
			// A zero-length line is a point, so use the squared distance to it.
			distance = (x - absolutePoints[0]) * (x - absolutePoints[0]) + (y - absolutePoints[1]) * (y - absolutePoints[1]);
		} else {
			distance = distance * distance / (dx * dx + dy * dy);
		}
		return distance <= margin * margin;
	}
}
