/*
 * Draws a polyline model element as an SWT path and answers hit tests against it. update()
 * rebuilds the cached path from the point list in local coordinates, and computes bounds from the
 * same points after rotating them and offsetting them by the editable wrapper's position, padded
 * by a stroke margin; it also refreshes the fill and line colors. paintFigure() fills and strokes
 * that cached path, so update() has to run before the first paint. containsPoint() maps the query
 * point back into the unrotated local frame and tests each segment and, when the shape is filled,
 * the polygon interior.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditablePolyline;
import com.miremex.objectmodel.elements.geometry.GGeometry;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.EclipseGeometry;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

/**
 * Implementation of a figure for a polyline shape.
 *
 */
public class PolylineFigure extends AbstractShapeFigure {
	
	/** The set of relevant properties. */
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
		"x", "y", "pointlist changed", "Line Width", "Line Color", "Line Style", "Fill Color", "Polyline closed", "Shape Draw Mode"
	});

	private Polyline polyline;
	/**
	 * Holds the points in local, unrotated coordinates; this figure owns it and disposes it in
	 * update() and dispose().
	 */
	private Path path;

	/**
	 * Creates a figure for the specified polyline.
	 * @param polyline the polyline to create the figure for
	 */
	public PolylineFigure(Polyline polyline) {
		super(polyline);
		this.polyline = polyline;
	}
	
	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		// The path coordinates are local, so the graphics origin is moved to the polyline's x/y
		// instead of offsetting each point.
		graphics.translate((float) polyline.getX(), (float) polyline.getY());
		// A fill material takes precedence over a fill color; if neither is set, nothing is
		// filled.
		if (polyline.getFillMaterial() != null) {
			graphics.setBackgroundPattern(Utilities.getPatternForMaterial(polyline.getFillMaterial(), getAlpha()));
			graphics.fillPath(path);
		} else if (fillColor != null) {
			graphics.setBackgroundColor(fillColor);
			graphics.setAlpha(fillColorAlpha);
			graphics.fillPath(path);
		}
		// The line width is set before both stroke branches, so a material stroke and a colored
		// stroke use the same width.
		graphics.setLineAttributes(new LineAttributes((float) polyline.getLineWidth()));
		if (polyline.getLineMaterial() != null) {
			graphics.setLineJoin(SWT.JOIN_BEVEL);
			graphics.setForegroundPattern(Utilities.getPatternForMaterial(polyline.getLineMaterial(), getAlpha()));
			graphics.drawPath(path);
		} else if (lineColor != null) {
			Utilities.applyLineStyle(graphics, polyline.getLineStyle(), polyline.getLineWidth());
			// In the 3D draw mode, colored strokes also get bevel joins, the same join the
			// material branch always uses.
			if (ModelUtilities.isShowIn3D(polyline.getDrawMode())) {
				graphics.setLineJoin(SWT.JOIN_BEVEL);
			}
			graphics.setForegroundColor(lineColor);
			graphics.setAlpha(lineColorAlpha);
			graphics.drawPath(path);
			// This is paired with applyLineStyle above, so the style set for this stroke is undone
			// once the stroke is drawn.
			Utilities.dropLineStyle(graphics);
		}
	}

	@Override
	public void update() {
		// With no line color the margin is 0; otherwise it is twice the line width, e.g. width 3
		// gives 3 * 4 / 2.0 = 6.
		double strokeMargin = polyline.getLineColor() == null ? 0 : polyline.getLineWidth() * 4 / 2.0;
		
		// The bounds start inverted, so the first point sets both the minimum and the maximum.
		bounds.setPreciseBounds(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
		// The previous native path is disposed before it is replaced.
		if (path != null && !path.isDisposed()) {
			path.dispose();
		}
		// Display.getCurrent() is non-null only on the UI thread, so update() must run there.
		path = new Path(Display.getCurrent());

		// Starting from the identity values lets unrotated polylines skip the trigonometry.
		double sin = 0, cos = 1;
		EditablePolyline editPolyline = new EditablePolyline<Polyline>(polyline);
		double fullAngle = editPolyline.getRotation();
		boolean hasAngle = fullAngle != 0;
		if (hasAngle) {
			double angleInRad = Math.toRadians(fullAngle);
			sin = Math.sin(angleInRad);
			cos = Math.cos(angleInRad);
		}

		OMPointList list = polyline.getPointList();
		GPrecisionPoint point = new GPrecisionPoint();
		for (int i = 0; i < list.size(); i++) {
			// Fills the reused point in place rather than allocating one per vertex.
			list.get(point, i);
			// The path receives the raw local point; the rotation and translation below only
			// affect the bounds.
			if (i == 0) {
				path.moveTo((float) point.preciseX(), (float) point.preciseY());
			} else {
				path.lineTo((float) point.preciseX(), (float) point.preciseY());
			}

			if (hasAngle) {
				// Rotates about the local origin, e.g. at 90 degrees (cos 0, sin 1) the point (1,
				// 0) becomes (0, 1).
				point.setPreciseLocation(cos * point.preciseX() - sin * point.preciseY(), cos * point.preciseY() + sin * point.preciseX());
			}
			point.translate(editPolyline.getX(), editPolyline.getY());

			// width/height temporarily hold the maximum x/y
			if (point.preciseX() < bounds.preciseX()) {
				bounds.setPreciseX(point.preciseX());
			}
			if (point.preciseX() > bounds.preciseWidth()) {
				bounds.setPreciseWidth(point.preciseX());
			}
			if (point.preciseY() < bounds.preciseY()) {
				bounds.setPreciseY(point.preciseY());
			}
			if (point.preciseY() > bounds.preciseHeight()) {
				bounds.setPreciseHeight(point.preciseY());
			}
		}
		if (polyline.isClosed()) {
			path.close();
		}

		// Turns the stored maxima into sizes and adds the margin on both sides plus one, e.g. minX
		// 10, maxX 50, margin 6 gives width 50 - 10 + 12 + 1 = 53 and x 10 - 6 = 4.
		bounds.setPreciseSize(bounds.preciseWidth() - bounds.preciseX() + 2 * strokeMargin + 1, bounds.preciseHeight() - bounds.preciseY() + 2
				* strokeMargin + 1);
		bounds.setPreciseLocation(bounds.preciseX() - strokeMargin, bounds.preciseY() - strokeMargin);

		createFillColor(polyline.getFillColor());
		createLineColor(polyline.getLineColor());
	}

	@Override
	public boolean containsPoint(double x, double y, int e) {
		// The tolerance is e plus half the line width, truncated, e.g. e 2 and width 3 give (int)
		// 3.5 = 3.
		int eps = (int) (e + polyline.getLineWidth() / 2.0);

		OMPointList list = polyline.getPointList();
		EditablePolyline editPolyline = new EditablePolyline<Polyline>(polyline);
		// Undoing the offset and then the rotation brings the query point into the same local
		// frame as the stored points.
		PrecisionPoint p = new PrecisionPoint(x - editPolyline.getX(),y - editPolyline.getY());
		CoordinateRounder.rotatePoint(p, -editPolyline.getRotation());
	
		// Segments are tested only when a line color is set.
		if (polyline.getLineColor() != null) {
			PrecisionPoint p1 = new PrecisionPoint(), p2 = new PrecisionPoint();
			GPrecisionPoint gp = new GPrecisionPoint();
			int size = list.size();
			// A closed polyline gets one extra segment, and the modulo wraps it back to index 0,
			// e.g. 4 points give segments 0-1, 1-2, 2-3 and 3-0.
			if (polyline.isClosed()) {
				size++;
			}
			for (int i = 0; i < size - 1; i++) {
				EclipseGeometry.getPoint(p1, gp, list, i);
				EclipseGeometry.getPoint(p2, gp, list, (i + 1) % list.size());
				if (Utilities.segmentContainsPoint(p, p1, p2, eps)) {
					return true;
				}
			}
		}
		// A filled shape also hits anywhere inside the polygon formed by the points, whether or
		// not it is closed.
		if (polyline.getFillColor() != null || polyline.getFillMaterial() != null) {
			return GGeometry.polygonContainsPoint(list, p.x, p.y);
		}
		return false;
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
