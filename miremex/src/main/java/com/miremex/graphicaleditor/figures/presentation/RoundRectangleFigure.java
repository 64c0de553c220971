/*
 * Draws a rectangle with rounded corners, rotated about its x/y origin, and answers hit tests
 * against it. update() computes rotated, group-absolute bounds from stroke-padded corners,
 * refreshes the colors, and rebuilds a cached local path from four corner arcs. paintFigure()
 * draws nothing until update() has produced that path. containsPoint() moves the query point into
 * the local frame, then handles the band between the left and right arc centers and the band
 * between the top and bottom arc centers as straight edges, and the corners as rings around the
 * arc centers.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;

/**
 * Implementation of a figure for a round rectangle shape.
 *
 */
public class RoundRectangleFigure extends AbstractShapeFigure {
	
	/** The set of relevant properties. */
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
		"x", "y", "Rotation", "Width", "Height", "Line Width", "Line Color", "Line Style", "Fill Color", "Radius"
	});

	private RoundRectangle roundRectangle;
	/**
	 * Built by update() in local coordinates; it stays null until then and is disposed on rebuild
	 * and in dispose().
	 */
	private Path path = null;

	/**
	 * Creates a figure for the specified round rectangle.
	 * 
	 * @param roundRectangle the round rectangle to create the figure for
	 */
	public RoundRectangleFigure(RoundRectangle roundRectangle) {
		super(roundRectangle);
		this.roundRectangle = roundRectangle;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		// Guards against painting before update() or after dispose().
		if (path == null || path.isDisposed()) {
			return;
		}

		graphics.translate((float) roundRectangle.getX(), (float) roundRectangle.getY());
		// Painting rotates by the angle returned from Utilities.getFixed45Angle, while update()
		// and containsPoint() use getRotation() directly.
		graphics.rotate(Utilities.getFixed45Angle(roundRectangle.getRotation()));
		graphics.setAntialias(SWT.ON);

		if (roundRectangle.getFillMaterial() != null)  {
			graphics.setBackgroundPattern(Utilities.getPatternForMaterial(roundRectangle.getFillMaterial(), getAlpha()));
			graphics.fillPath(path);
		} else if (fillColor != null) {
			graphics.setBackgroundColor(fillColor);
			graphics.setAlpha(fillColorAlpha);
			graphics.fillPath(path);
		}

		graphics.setLineAttributes(new LineAttributes((float) roundRectangle.getLineWidth()));
		if (roundRectangle.getLineMaterial() != null) {
			graphics.setForegroundPattern(Utilities.getPatternForMaterial(roundRectangle.getLineMaterial(), getAlpha()));
			graphics.drawPath(path);
		} else if (lineColor != null) {
			Utilities.applyLineStyle(graphics, roundRectangle.getLineStyle(), roundRectangle.getLineWidth());
			graphics.setForegroundColor(lineColor);
			graphics.setAlpha(lineColorAlpha);
			graphics.drawPath(path);
			Utilities.dropLineStyle(graphics);
		}
	}

	@Override
	public void update() {
		// Calculate bounds.
		double strokeMargin = roundRectangle.getLineColor() == null ? 0 : roundRectangle.getLineWidth() / 2.0;
		// The stroke extends half the line width beyond each edge when a line color is set.
		double left = roundRectangle.getX() - strokeMargin;
		double right = roundRectangle.getX() + roundRectangle.getWidth() + strokeMargin;
		double top = roundRectangle.getY() - strokeMargin;
		double bottom = roundRectangle.getY() + roundRectangle.getHeight() + strokeMargin;
		double[] points = new double[] { left, top, right, top, right, bottom, left, bottom };
		// Rotates about x/y, the same pivot that paintFigure() uses.
		Utilities.rotatePoints(points, roundRectangle.getRotation(), roundRectangle.getX(), roundRectangle.getY());
		Utilities.convertToAbsolute(points, roundRectangle.getGroup());
		Utilities.findBoundsOfPoints(bounds, points);

		createFillColor(roundRectangle.getFillColor());
		createLineColor(roundRectangle.getLineColor());
		
		// The old native path is released before it is replaced.
		if (path != null && !path.isDisposed()) {
			path.dispose();
		}
		
		path = new Path(null);
		// The corner ellipse width and height are the diameters, clamped per axis to the shape's
		// size, e.g. radius 10 and width 12 give min(10, 6) * 2 = 12.
		float tl = (float) Math.min(roundRectangle.getArcRadius(), roundRectangle.getWidth()/2.0) * 2;
		float th = (float) Math.min(roundRectangle.getArcRadius(), roundRectangle.getHeight()/2.0) * 2;
		// This is the left/top offset of the right and bottom arc boxes, so those arcs sit flush
		// with the far edges.
		float x = (float) roundRectangle.getWidth() - tl;
		float y = (float) roundRectangle.getHeight() - th;
		
		// The arcs run counter-clockwise around the shape (angles in degrees, counter-clockwise
		// from 3 o'clock), so each one continues the outline from the previous one, and close()
		// finishes the top edge.
		path.addArc(0, 0, tl, th, 90, 90);//top left arc
		path.addArc(0, y, tl, th,180, 90);//bottom left arc
		path.addArc(x, y, tl, th, 270, 90);//bottom right arc
		path.addArc(x, 0, tl, th, 0, 90); //top right arc
		
		path.close();
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}
	
	@Override
	public boolean containsPoint(double x, double y, int e) {
		// Unlike the path, a single radius is clamped to half the smaller side, e.g. radius 20 on
		// a 30x100 shape gives 15.
		double arcRadius = Math.min(roundRectangle.getArcRadius(), Math.min(roundRectangle.getHeight() / 2.0, roundRectangle.getWidth() / 2.0));
		double[] points = new double[] { x, y };
		Utilities.convertToRelative(points, roundRectangle.getGroup());
		Utilities.translatePoints(points, -roundRectangle.getX(), -roundRectangle.getY());
		Utilities.rotatePoints(points, -roundRectangle.getRotation(), 0, 0);

		// A shape that is filled but has no line color hits within just the tolerance; otherwise
		// the margin is half the line width plus e.
		double size = lineColor == null && (fillColor != null || roundRectangle.getFillMaterial() != null) ? e : roundRectangle.getLineWidth() / 2.0 + e;
		// right and bottom are the x and y coordinates of the far arc centers, not the shape's
		// edges.
		double right = roundRectangle.getWidth() - arcRadius;
		double bottom = roundRectangle.getHeight() - arcRadius;

		// Within the middle vertical band, the point hits if it lies within the padded height and
		// the shape is filled or the point is near the top or bottom edge.
		if (points[0] >= arcRadius && points[0] < right) {
			// Between the left and right arc centers, containment is simple.
			if (points[1] >= -size && points[1] < roundRectangle.getHeight() + size && (fillColor != null || roundRectangle.getFillMaterial() != null || points[1] < size || points[1] > roundRectangle.getHeight() - size)) {
				return true;
			}
			return false;
		} else if (points[1] >= arcRadius && points[1] < bottom) {
			// Between the top and bottom arc centers, containment is simple.
			if (points[0] >= -size && points[0] < roundRectangle.getWidth() + size && (fillColor != null || roundRectangle.getFillMaterial() != null || points[0] < size || points[0] > roundRectangle.getWidth() - size)) {
				return true;
			}
			return false;
		} else {
			// Corner case - point is between arcCenterY and top/bottom and is also between arcCenterX and left/right.
			double inner = fillColor != null || roundRectangle.getFillMaterial() != null ? 0 : Math.max(0, arcRadius - size);
			// With the inner limit from the previous line, a corner hit is a ring, e.g. radius 10
			// and margin 2 give distances in [8, 12) when unfilled and anything under 12 when
			// filled.
			double outer = arcRadius + size;

			// Measures the distance to the nearest arc center, chosen by which side of each center
			// line the point lies on.
			double dist = Math.hypot(points[0] - (points[0] < arcRadius ? arcRadius : right), points[1] - (points[1] < arcRadius ? arcRadius : bottom));
			
			if (dist < outer && dist >= inner) {
				return true;
			}
			return false;
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Releases the cached native path after the base class cleanup.
		if (path != null && !path.isDisposed()) {
			path.dispose();
		}
	}
}
