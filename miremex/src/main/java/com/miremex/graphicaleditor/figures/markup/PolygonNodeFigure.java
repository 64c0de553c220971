/*
 * Draws a polygon or polyline node from its point list, with an optional fill and outline by color
 * or material, and an optional slope figure painted underneath. update() rebuilds the cached SWT
 * path and the bounds from the points, refreshes the colors, and recreates or drops the slope
 * figure; paintFigure() and containsPoint() rely on that state. Hit testing checks the slope
 * figure first, then the outline segments when there is a line color, then the interior when the
 * node is filled.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.markup.ped.SlopeFigure;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.EclipseGeometry;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.widgets.Display;

public class PolygonNodeFigure extends AbstractShapeFigure {
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{"x", "y", 
			"pointlist changed", "Line Width", "Line Color",
			"Line Style", "Fill Color", "Polyline closed", "Shape Draw Mode",
			"Slope X", "Slope Y", "dX", "dY", "dZ", "Angle X",
			"Angle Z", "Slope Type", "Sloped"});

	private PolygonNode polygonNode;
	/**
	 * Outline in node-local coordinates; paint translates by the node's x/y before using it.
	 */
	private Path path;
	private SlopeFigure slopeFigure;

	public PolygonNodeFigure(PolygonNode polygonNode) {
		super(polygonNode);
		this.polygonNode = polygonNode;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		// The slope figure is painted first and before the translation, so it lies under the
		// polygon and keeps its own coordinates.
		if (slopeFigure != null) {
			slopeFigure.paint(graphics);
		}

		graphics.setAntialias(SWT.ON);
		graphics.translate((float)polygonNode.getX(), (float)polygonNode.getY());

		if (polygonNode.getFillMaterial() != null) {
			Pattern pat = Utilities.getPatternForMaterial(polygonNode.getFillMaterial(), getAlpha());
			graphics.setBackgroundPattern(pat);
			graphics.fillPath(path);
		} else if (fillColor != null) {
			graphics.setBackgroundColor(fillColor);
			graphics.setAlpha(fillColorAlpha);
			graphics.fillPath(path);
		}
		
		// The line width applies to both the material and the color outline; a line material
		// overrides the color and uses a bevel join.
		LineAttributes lineAtr = new LineAttributes((float) getLineWidth());
		graphics.setLineAttributes(lineAtr);

		if (polygonNode.getLineMaterial() != null) {
			graphics.setLineJoin(SWT.JOIN_BEVEL);
			
			Pattern pat = Utilities.getPatternForMaterial(polygonNode.getLineMaterial(), getAlpha());
			graphics.setForegroundPattern(pat);
			graphics.drawPath(path);
		} else if (lineColor != null) {
			Utilities.applyLineStyle(graphics, getLineStyle(), getLineWidth());

			// Nodes shown in 3D also use bevel joins for the colored outline.
			if (ModelUtilities.isShowIn3D(polygonNode.getDrawMode())) {
				graphics.setLineJoin(SWT.JOIN_BEVEL);	
			}			
			
			graphics.setForegroundColor(lineColor);
			graphics.setAlpha(lineColorAlpha);
			graphics.drawPath(path);
			Utilities.dropLineStyle(graphics);
		}

	}

	private EnumLineStyle getLineStyle() {
		return polygonNode.getLineStyle();
	}

	private double getLineWidth() {
		return polygonNode.getLineWidth();
	}

	@Override
	public void update() {
		// The bounds margin is twice the line width when there is an outline, otherwise zero; e.g.
		// width 3 gives 6.
		double expand = (polygonNode.getLineColor() == null) ? 0 : getLineWidth() * 4 / 2;
		// Width and height temporarily hold the largest x and y seen so far; the extreme starting
		// values make the first point set all four fields.
		bounds.setPreciseBounds(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);

		if (path != null && !path.isDisposed()) {
			path.dispose();
		}

		path = new Path(Display.getCurrent());

		OMPointList pointList = polygonNode.getPointList();

		GPrecisionPoint point = EclipseGeometry.newOMPrecisionPoint();

		for (int i = 0; i < pointList.size(); i++) {
			pointList.get(point, i);

			if (i == 0) {
				path.moveTo((float)point.preciseX(), (float)point.preciseY());
			} else {
				path.lineTo((float)point.preciseX(), (float)point.preciseY());
			}

			// The path has already taken the local point, so only the bounds use the translated
			// one.
			point.translate(polygonNode.getX(), polygonNode.getY());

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

		if (polygonNode.isClosed()) {
			path.close();
		}

		// Turns the maximum coordinates into a size and adds the margin on both sides plus one;
		// e.g. x from 10 to 50 with margin 6 gives width 40 + 12 + 1 = 53, starting at 4.
		bounds.setPreciseSize(bounds.preciseWidth() - bounds.preciseX() + 2 * expand + 1,
				bounds.preciseHeight() - bounds.preciseY() + 2 * expand + 1);

		bounds.setPreciseLocation(bounds.preciseX() - expand, bounds.preciseY() - expand);
		
		createFillColor(polygonNode.getFillColor());
		createLineColor(polygonNode.getLineColor());

		// The old slope figure is disposed on every update, and a new one is built and updated
		// only for sloped nodes.
		if(slopeFigure != null) {
			slopeFigure.dispose();
		}

		if(polygonNode.isSloped()) {
			this.slopeFigure = new SlopeFigure(polygonNode.getSlope());
			slopeFigure.update();
		} else {
			slopeFigure = null;
		}
	}

	@Override
	public boolean containsPoint(double x, double y, int tolerance) {
		// Tolerance grows by half the line width and is truncated to an int.
		int calculatedTolerance = (int)(tolerance + getLineWidth() / 2);
		GPointList list = (GPointList) polygonNode.getPointList();
		// Query point moved into node-local coordinates to match the point list; the slope check
		// still receives the original x and y.
		PrecisionPoint point = new PrecisionPoint(x - polygonNode.getX(), y - polygonNode.getY());

		if (slopeFigure != null && slopeFigure.containsPoint(x, y, calculatedTolerance)) {
			return true;
		}

		if (polygonNode.getLineColor() != null) {
			// check if inside line contour
			PrecisionPoint start = new PrecisionPoint();
			PrecisionPoint end = new PrecisionPoint();

			GPrecisionPoint ending = EclipseGeometry.newOMPrecisionPoint();

			int listSize = list.size();
			// A closed polygon tests one extra segment from the last point back to the first
			// through the modulo index; with 4 points, closed gives 4 segments and open gives 3.
			int linesCount = polygonNode.isClosed() ? listSize + 1 : listSize;
			
			for (int i = 0; i < linesCount - 1; i++) {
				EclipseGeometry.getPoint(start, ending, list, i);
				EclipseGeometry.getPoint(end, ending, list, (i + 1) % listSize);

				if (Utilities.segmentContainsPoint(point, start, end, calculatedTolerance)) {
					return true;
				}
			}

		}

		// check if inside filled area
		if (polygonNode.getFillColor() != null || polygonNode.getFillMaterial() != null) {
			// The interior is tested only for nodes filled by color or material, in local
			// coordinates.
			return list.polygonContainsPoint(point.x, point.y);
		}

		return false;
	}

	@Override
	public void dispose() {
		// Besides the superclass resources, releases the slope figure and the cached path.
		super.dispose();

		if (slopeFigure != null) {
			slopeFigure.dispose();
		}
		
		Utilities.dispose(path);		
	}
}
