/*
 * Draws a rectangle model element rotated about its x/y origin and answers hit tests against it.
 * paintFigure() builds a temporary path at local coordinates on every call, translates and rotates
 * the graphics to place it, and disposes the path afterwards. update() computes bounds from the
 * four stroke-padded corners, rotated about x/y and converted to absolute coordinates through the
 * group, and then refreshes the colors. containsPoint() reverses those steps and compares the
 * point with the axis-aligned rectangle, using a rule chosen by whether the shape is filled and
 * whether it has a line color.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

/**
 * Implementation of a figure for a rectangle shape.
 *
 */
public class RectangleFigure extends AbstractShapeFigure {
	
	/** The set of relevant properties. */
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
		"x", "y", "Rotation", "Width", "Height", "Line Width", "Line Color", "Line Style", "Fill Color"
	});

	/**
	 * This field is protected, so subclasses can reach the model element.
	 */
	protected Rectangle rectangle;

	/**
	 * Creates a figure for the specified rectangle.
	 * @param rectangle the rectangle to create the figure for
	 */
	public RectangleFigure(Rectangle rectangle) {
		super(rectangle);
		this.rectangle = rectangle;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		graphics.translate((float) rectangle.getX(), (float) rectangle.getY());
		// Painting rotates by the angle returned from Utilities.getFixed45Angle, while update()
		// and containsPoint() use getRotation() directly.
		graphics.rotate(Utilities.getFixed45Angle(rectangle.getRotation()));
		graphics.setAntialias(SWT.ON);

		// The path is built for each paint and disposed at the end of this method.
		Path path = new Path(Display.getCurrent());
		path.addRectangle(0, 0, (float) rectangle.getWidth(), (float) rectangle.getHeight());

		if (rectangle.getFillMaterial() != null) {
			graphics.setBackgroundPattern(Utilities.getPatternForMaterial(rectangle.getFillMaterial(), getAlpha()));
			graphics.fillPath(path);
		} else if (fillColor != null) {
			graphics.setBackgroundColor(fillColor);
			graphics.setAlpha(fillColorAlpha);
			graphics.fillPath(path);
		}
		graphics.setLineAttributes(new LineAttributes((float) rectangle.getLineWidth()));
		if (rectangle.getLineMaterial() != null) {
			graphics.setForegroundPattern(Utilities.getPatternForMaterial(rectangle.getLineMaterial(), getAlpha()));
			graphics.drawPath(path);
		} else if (lineColor != null) {
			Utilities.applyLineStyle(graphics, rectangle.getLineStyle(), rectangle.getLineWidth());
			graphics.setForegroundColor(lineColor);
			graphics.setAlpha(lineColorAlpha);
			graphics.drawPath(path);
			Utilities.dropLineStyle(graphics);
		}
		path.dispose();
	}

	@Override
	public void update() {
		// Calculate bounds.
		double strokeMargin = rectangle.getLineColor() == null ? 0 : rectangle.getLineWidth() / 2.0;
		// The stroke straddles the edge, so each side is pushed out by half the line width, e.g.
		// width 4 moves the edges out by 2; with no line color the margin is 0.
		double left = rectangle.getX() - strokeMargin;
		double right = rectangle.getX() + rectangle.getWidth() + strokeMargin;
		double top = rectangle.getY() - strokeMargin;
		double bottom = rectangle.getY() + rectangle.getHeight() + strokeMargin;
		// Holds the corners as x,y pairs in the order top-left, top-right, bottom-right,
		// bottom-left.
		double[] points = new double[] { left, top, right, top, right, bottom, left, bottom };
		// Rotates about x/y, the same pivot that paintFigure() uses after its translate.
		Utilities.rotatePoints(points, rectangle.getRotation(), rectangle.getX(), rectangle.getY());
		Utilities.convertToAbsolute(points, rectangle.getGroup());
		Utilities.findBoundsOfPoints(bounds, points);

		createFillColor(rectangle.getFillColor());
		createLineColor(rectangle.getLineColor());
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	/**
	 * Integer overload that tests with zero tolerance.
	 */
	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}
	
	@Override
	public boolean containsPoint(double x, double y, int e) {
		double[] points = new double[] { x, y };
		// Applies update()'s transforms in reverse order: group to relative, then remove the
		// offset, then remove the rotation.
		Utilities.convertToRelative(points, rectangle.getGroup());
		Utilities.translatePoints(points, -rectangle.getX(), -rectangle.getY());
		Utilities.rotatePoints(points, -rectangle.getRotation(), 0, 0);

		// The hit margin is half the line width plus the tolerance, e.g. width 4 and e 1 give 3.
		double size = rectangle.getLineWidth() / 2.0 + e;
		if (fillColor == null && rectangle.getFillMaterial() == null) { // if shape is not filled
			// An unfilled shape hits only in a band around the outline: for width 100, x must lie
			// in [-3, 103) but not in [3, 97) (same for y).
			if (points[0] >= -size && points[0] < rectangle.getWidth() + size && points[1] >= -size && points[1] < rectangle.getHeight() + size
					&& !((points[0] >= size && points[0] < rectangle.getWidth() - size && points[1] >= size && points[1] < rectangle.getHeight() - size))) {
				return true;
			}
			return false;
		}
		// When the shape is filled and has a line color, the whole stroke-padded box hits.
		if (lineColor != null) { // if shape is filled and has line color
			if (points[0] >= -size && points[0] < rectangle.getWidth() + size && points[1] >= -size && points[1] < rectangle.getHeight() + size) {
				return true;
			}
			return false;
		}
		// otherwise shape is only filled
		if (points[0] >= -e && points[0] < rectangle.getWidth() + e && points[1] >= -e && points[1] < rectangle.getHeight() + e) {
			return true;
		}
		return false;
	}
}
