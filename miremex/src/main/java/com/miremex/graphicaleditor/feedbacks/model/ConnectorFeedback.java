package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.EditableConnector;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Feedback for a connector: its polyline, and a marker on each hanging end (green when it would
 * connect, white when it would not, red when the operation is wrong). getBounds works out the
 * scaled points that paintFigure draws, so getBounds runs first.
 */
public class ConnectorFeedback extends AbstractFeedback {

	/** Half the size of an end marker, in pixels at any scale. */
	private static final int MARKER = 3;

	private final EditableConnector connector;
	private int[] points = new int[0];

	public ConnectorFeedback(EditableConnector connector) {
		this.connector = connector;
	}

	@Override
	protected void paintFigure(Graphics g) {
		prepareGraphics(g);
		if (points.length >= 4) {
			g.drawPolyline(points);
		}
		if (connector.isSourceHanging()) {
			paintMarker(g, connector.getSourcePoint(), connector.isSourceConnected());
		}
		if (connector.isTargetHanging()) {
			paintMarker(g, connector.getTargetPoint(), connector.isTargetConnected());
		}
	}

	private void paintMarker(Graphics g, Point p, boolean connected) {
		g.setBackgroundColor(wrong ? ColorConstants.red : connected ? ColorConstants.green : ColorConstants.white);
		int x = Utilities.getScaled(p.preciseX(), scale);
		int y = Utilities.getScaled(p.preciseY(), scale);
		g.fillOval(x - MARKER, y - MARKER, 2 * MARKER, 2 * MARKER);
		g.drawOval(x - MARKER, y - MARKER, 2 * MARKER, 2 * MARKER);
	}

	/** The scaled points in the editor's coordinates, grown by the end markers. */
	@Override
	public Rectangle getBounds() {
		PointList list = connector.getPoints();
		double x = connector.getX();
		double y = connector.getY();
		if (points.length != 2 * list.size()) {
			points = new int[2 * list.size()];
		}
		Rectangle result = null;
		for (int i = 0; i < list.size(); i++) {
			Point p = list.getPoint(i);
			points[2 * i] = Utilities.getScaled(x + p.preciseX(), scale);
			points[2 * i + 1] = Utilities.getScaled(y + p.preciseY(), scale);
			Rectangle r = new Rectangle(points[2 * i] - MARKER, points[2 * i + 1] - MARKER, 2 * MARKER + 1, 2 * MARKER + 1);
			result = result == null ? r : result.union(r);
		}
		bounds = result == null ? new Rectangle() : result;
		return bounds;
	}
}
