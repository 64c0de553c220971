/*
 * Draws a stopline as one straight stroke between two points from EditableRoadStopline, in the
 * parent's lane delimiter color. update() recomputes the color, the absolute endpoints and the
 * bounds. paintFigure draws from those cached points, and containsPoint tests closeness to that
 * same segment. The stroke is three times the parent road's delimiter line width, or 3 when the
 * parent is not an OMRoad.
 */
package com.miremex.graphicaleditor.figures.markup.road;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoadStopline;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.ui.RoadPointUtilities;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

/**
 * Figure for Stopline
 */
public class RoadStoplineFigure extends AbstractShapeFigure {
	private OMRoadStopline stopline;
	/**
	 * position is absolute, while the start and end points are read relative to it and then
	 * shifted to absolute in update().
	 */
	private PrecisionPoint position = new PrecisionPoint(), startPoint = new PrecisionPoint(), endPoint = new PrecisionPoint();
	private FigureColor color = new FigureColor();
	/**
	 * Built once in the constructor and read again on every update().
	 */
	EditableRoadStopline editableStopline;

	/**
	 * Default margin
	 */
	private static final int defaultMargin = 5;
	private static final Set<String> RELEVANT_PROPERTIES;

	static {
		RELEVANT_PROPERTIES = Utilities.createHashSet("x", "y", "Right Lane", "Left Lane", "Offset", "Rotation");
	}

	public RoadStoplineFigure(RoadStopline node) {
		super(node);
		stopline = node;
		editableStopline = new EditableRoadStopline(node);
	}

	@Override
	public Set<String> getRelevantProperties() {
		return RELEVANT_PROPERTIES;
	}

	/**
	 * Draws the figure contents.
	 */
	@Override
	protected void paintFigure(Graphics graphics) {
		if (color.isVisible()) {
			graphics.setAntialias(SWT.ON);
			graphics.setAlpha(getAlpha());
			Path path = new Path(null);
			DrawUtilities.pathMoveTo(path, startPoint);
			DrawUtilities.pathLineTo(path, endPoint);
			double width = 1;
			if (stopline.getParent() instanceof OMRoad) {
				width = Utilities.getDelimiterLineWidth((OMRoad) stopline.getParent());
			}
			color.setForeground(graphics);
			graphics.setLineWidthFloat((float) (3 * width));
			graphics.drawPath(path);
			path.dispose();
		}
	}

	@Override
	public void update() {
		color.createColor(this, RoadUtilities.getLaneDelimiterColor(stopline.getParent()), null);
		double zoom = 1;
		// First sets a 40x40 box centered on the stopline; for x=100, y=50 that is (80, 30, 40,
		// 40). Its location and size are then reset further down.
		int width = 40;
		int height = 40;

		double scaledWidth = zoom * width;
		double scaledHeight = zoom * height;

		long x = Math.round(stopline.getX() * zoom - scaledWidth / 2);
		long y = Math.round(stopline.getY() * zoom - scaledHeight / 2);

		bounds.x = (int) x;
		bounds.y = (int) y;
		bounds.width = (int) Math.floor(scaledWidth);
		bounds.height = (int) Math.floor(scaledHeight);

		// Recalculate point positions
		position.setLocation(editableStopline.getPosition());
		// The editable returns both endpoints relative to position, which is why both are
		// translated by it next.
		startPoint.setLocation(editableStopline.getPoint(0));
		endPoint.setLocation(editableStopline.getPoint(1));


		// Shift to position
		startPoint.translate(position);
		endPoint.translate(position);

		// Bounds become a zero-size rectangle at position, grow to cover both endpoints and then
		// take a 5-unit margin.
		bounds.setLocation(position);
		bounds.setPreciseHeight(0);
		bounds.setPreciseWidth(0);

		bounds.union(startPoint);
		bounds.union(endPoint);
		bounds.expand(defaultMargin, defaultMargin);
	}

	@Override
	public boolean containsPoint(double x, double y, int caretLength) {
		// The tolerance is the caret length plus 3 around the drawn segment.
		return RoadPointUtilities.isNearSegment(startPoint, endPoint, x, y, caretLength + 3);
	}

	@Override
	public void dispose() {
		super.dispose();
		color.dispose();
	}
}
