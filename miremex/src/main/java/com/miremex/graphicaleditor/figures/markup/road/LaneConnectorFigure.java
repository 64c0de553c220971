/*
 * Draws a lane connector as a dotted white polyline with filled arrows, keeping the line and
 * arrows at a steady screen size across zooms. update rebuilds the path at zoom 1 in
 * connector-local coordinates and sets the bounds. The bounds do not depend on zoom, so
 * zoomChanged only stores the zoom for paintFigure and containsPoint.
 */
package com.miremex.graphicaleditor.figures.markup.road;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.ui.RoadSegmentUtilities;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class LaneConnectorFigure extends AbstractShapeFigure implements ZoomListener {
	private LaneConnector laneConnector;
	private Path path;
	private double zoom = 1;

	public LaneConnectorFigure(LaneConnector element) {
		super(element);
		this.laneConnector = element;
	}

	private static final Set<String> relevantProperties = Utilities.createHashSet(
			"x", "y",
			"pointlist changed");

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		graphics.translate((float) laneConnector.getX(), (float) laneConnector.getY());
		// Dividing by zoom keeps the stroke at 1 screen pixel, or 2 pixels above zoom 3.1: zoom 2
		// gives 0.5 units, one pixel, and zoom 4 also gives 0.5 units, two pixels.
		double lineWidth = zoom > 3.1 ? 2.0 / zoom : 1.0 / zoom;
		graphics.setLineWidthFloat((float)lineWidth);
		graphics.setForegroundColor(ColorConstants.white);
		graphics.setBackgroundColor(ColorConstants.white);
		graphics.setLineStyle(SWT.LINE_DOT);
		graphics.drawPath(path);
		graphics.setLineStyle(SWT.LINE_SOLID);
        // The zoom is clamped to 1..2 and then divided by the zoom: zoom 0.5 gives an arrow width
        // of 2 units, zoom 1.5 gives 1, and zoom 4 gives 0.5.
        double arrowWidth = Math.min(Math.max(zoom, 1.0), 2.0);
        DrawUtilities.drawFilledSegmentArrows(graphics, laneConnector.getSegments(), 1.0, arrowWidth / zoom);
    }

	@Override
	public void update() {
		if (path != null && !path.isDisposed())
			path.dispose();
		path = new Path(null);
		DrawUtilities.addSegmentsToPath(path, laneConnector.getSegments(), 1);
		Utilities.findBoundsOfPath(bounds, path);
		// get selection width
		double halfStroke = 1.0 / 2;
		int handleDistance = 10;
		// Bounds cover the path plus 10 for handles and half a unit of stroke, then move to
		// absolute coordinates.
		double expand = handleDistance + halfStroke;
		bounds.expand(expand, expand);
		bounds.translate(laneConnector.getX(), laneConnector.getY());
	}

	@Override
	public void dispose() {
		super.dispose();
		if (path != null && !path.isDisposed())
			path.dispose();
	}

	@Override
	public boolean containsPoint(double x, double y, int tolerance) {
		// tolerance plus half of border width
		double fullTolerance = tolerance + 1.0 / zoom / 2;
        // Half of the 1/zoom stroke is added to the tolerance, for example 0.25 at zoom 2.
        return RoadSegmentUtilities.connectorContainsPoint(laneConnector, x, y, fullTolerance);
	}

	@Override
	public void zoomChanged(double zoom) {
		this.zoom = zoom;
	}
}
