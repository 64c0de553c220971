/*
 * Paints editing feedback for a GIS route on top of the inherited pointable feedback. Each hanging
 * end gets a round handle: red when the feedback is flagged wrong, otherwise green if that end is
 * connected and white if not. The inherited points are drawn as a polyline only when the route
 * reports that it is not hanging.
 */
package com.miremex.graphicaleditor.feedbacks.markup.gis;

import com.miremex.graphicaleditor.editable.markup.gis.EditableGISRoute;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;

public class GISRouteFeedback extends AbstractPointableGISFeedback {

	private static final int HANDLE_SIZE = 6;

	private EditableGISRoute route;

	public GISRouteFeedback(EditableGISRoute element) {
		editable = element;
		route = element;
	}

	@Override
	protected void drawPoints(Graphics g) {
		if (route.isSourceHanging()) {
			if (wrong) {
				g.setBackgroundColor(ColorConstants.red);
			} else {
				g.setBackgroundColor(route.isSourceConnected() ? ColorConstants.green : ColorConstants.white);
			}
			Point p = route.getSourcePoint();
			// Makes the end point relative to the element's position, then applies the zoom. For
			// example, a source at (110, 40) on an element at (100, 30) with scale 2 lands at (20,
			// 20).
			p.translate(-editable.getX(), -editable.getY());
			p.performScale(scale);
			// Offsetting by half the handle size (6 / 2 = 3) centres the 6-pixel oval on the
			// point.
			int d = HANDLE_SIZE / 2;
			g.fillOval(p.x - d, p.y - d, HANDLE_SIZE, HANDLE_SIZE);
			g.drawOval(p.x - d, p.y - d, HANDLE_SIZE, HANDLE_SIZE);
		}
		
		if (route.isTargetHanging()) {
			if (wrong) {
				g.setBackgroundColor(ColorConstants.red);
			} else {
				g.setBackgroundColor(route.isTargetConnected() ? ColorConstants.green : ColorConstants.white);
			}
			Point p = route.getTargetPoint();
			p.translate(-editable.getX(), -editable.getY());
			p.performScale(scale);
			int d = HANDLE_SIZE / 2;
			g.fillOval(p.x - d, p.y - d, HANDLE_SIZE, HANDLE_SIZE);
			g.drawOval(p.x - d, p.y - d, HANDLE_SIZE, HANDLE_SIZE);
		}
		
		if (!route.isHanging()) {
			g.drawPolyline(points);
		}
	}

}
