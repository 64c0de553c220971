/*
 * Draws the edit feedback for a flow: markers at hanging ends, the path polyline, an arrowhead at
 * the target end and a valve symbol. getBounds does the work: it fetches the path points, relative
 * to the flow's X and Y, passes the end points to the connection helper in absolute coordinates,
 * trims each end back from a connected source or target, and works out the arrow and valve angles.
 * paintFigure draws from these cached values, so getBounds must run before painting.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.sd.EditableFlow;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

public class FlowFeedback extends AbstractFeedback {

	private EditableFlow editableFlow;
	/**
	 * Path points relative to the flow's X and Y, trimmed at both ends by getBounds.
	 */
	private PointList pathPoints;
	private Point valvePoint = new Point();
	private float valveAngle;

	private boolean firstRun = true;
	private int minX, minY;

	private double arrowAngle;

	public FlowFeedback(EditableFlow editableFlow) {
		this.editableFlow = editableFlow;
	}

	@Override
	protected void paintFigure(Graphics g) {
		// A hanging end is marked red when the operation is wrong, green when connected and white
		// otherwise.
		if (editableFlow.isSourceHanging()) {
			if (wrong) {
				g.setBackgroundColor(ColorConstants.red);
			} else {
				g.setBackgroundColor(editableFlow.isSourceConnected() ? ColorConstants.green : ColorConstants.white);
			}
			Point sourcePoint = editableFlow.getSourcePoint();
			// Scaled to pixels before drawing, so the marker keeps a fixed radius of 3 at any
			// zoom.
			sourcePoint.x = Utilities.getScaled(sourcePoint.x, scale);
			sourcePoint.y = Utilities.getScaled(sourcePoint.y, scale);
			int size = 3;
			g.fillOval(sourcePoint.x - size, sourcePoint.y - size, 2 * size, 2 * size);
			g.drawOval(sourcePoint.x - size, sourcePoint.y - size, 2 * size, 2 * size);
		}
		if (editableFlow.isTargetHanging()) {
			if (wrong) {
				g.setBackgroundColor(ColorConstants.red);
			} else {
				g.setBackgroundColor(editableFlow.isTargetConnected() ? ColorConstants.green : ColorConstants.white);
			}
			Point targetPoint = editableFlow.getTargetPoint();
			targetPoint.x = Utilities.getScaled(targetPoint.x, scale);
			targetPoint.y = Utilities.getScaled(targetPoint.y, scale);
			int size = 3;
			g.fillOval(targetPoint.x - size, targetPoint.y - size, 2 * size, 2 * size);
			g.drawOval(targetPoint.x - size, targetPoint.y - size, 2 * size, 2 * size);
		}
		// A hanging flow shows only its end markers.
		if (editableFlow.isHanging()) {
			return;
		}
		// Translates, then scales, so the path and symbols are drawn in model units.
		g.translate(Utilities.getScaled(editableFlow.getX(), scale), Utilities.getScaled(editableFlow.getY(), scale));
		g.scale(scale);
		// keep the line one pixel wide after scaling
		float lw = 1f / (float) scale;
		g.setLineWidthFloat(lw);
		g.drawPolyline(pathPoints);

		g.pushState();
		g.translate(0.5f, 0.5f);
		g.translate(pathPoints.getLastPoint());
		// arrowAngle is in radians and is converted here; valveAngle is already in degrees.
		g.rotate((float) Math.toDegrees(arrowAngle));
		g.drawPolyline(FigureConstants.FLOW_ARROW);
		g.popState();

		// valve
		g.translate(valvePoint);
		g.rotate(valveAngle);
		// Four lines draw an hourglass 12 units wide and 18 high, centred on the valve point along
		// the path direction.
		g.drawLine(-6, -9, 6, 9);
		g.drawLine(6, 9, -6, 9);
		g.drawLine(-6, 9, 6, -9);
		g.drawLine(6, -9, -6, -9);
	}

	@Override
	public Rectangle getBounds() {
		minX = minY = Integer.MAX_VALUE;
		bounds.width = bounds.height = Integer.MIN_VALUE;
		OMFlow model = editableFlow.getModel();
		pathPoints = editableFlow.getPoints();
		// Each end is turned into an absolute point for findConnectablePoint, then turned back
		// into a relative point.
		Point p = pathPoints.getFirstPoint();
		p.translate(model.getX(), model.getY());
		if (model.getSource() != null) {
			ConnectionHelper.findConnectablePoint(model.getSource(), p);
		}
		p.translate(-model.getX(), -model.getY());
		pathPoints.setPoint(p, 0);

		p = pathPoints.getLastPoint();
		p.translate(model.getX(), model.getY());
		if (model.getTarget() != null) {
			ConnectionHelper.findConnectablePoint(model.getTarget(), p);
		}
		p.translate(-model.getX(), -model.getY());
		pathPoints.setPoint(p, pathPoints.size() - 1);

		Point prev;

		if (model.getSource() != null) {
			prev = pathPoints.getPoint(1);
			// aSource points from the second point toward the first, so subtracting the shift
			// pulls the start back along the path, away from the source shape.
			double aSource = Math.atan2((double) pathPoints.getFirstPoint().y - prev.y, (double) pathPoints.getFirstPoint().x - prev.x);
			// Padding runs from 4 on axis-aligned paths to 8 at 45 degrees, where sin times cos
			// peaks at 0.5.
			double dxdy = 4.0 + Math.abs(Math.sin(aSource) * Math.cos(aSource)) * 8.0;
			double len = ConnectionHelper.getDistanceToBounds(model.getSource(), (float) Math.toDegrees(aSource));
			double shift = len + dxdy;
			p = pathPoints.getFirstPoint();
			p.x -= shift * Math.cos(aSource);
			p.y -= shift * Math.sin(aSource);
			pathPoints.setPoint(p, 0);
		}

		prev = pathPoints.getPoint(pathPoints.size() - 2);
		// Arrow direction comes from the last segment before trimming; the end is then pulled back
		// by the distance to the target's bounds plus 4, so the arrowhead stops just outside the
		// target.
		arrowAngle = Math.atan2((double) pathPoints.getLastPoint().y - prev.y, (double) pathPoints.getLastPoint().x - prev.x);
		if (model.getTarget() != null) {
			double len = ConnectionHelper.getDistanceToBounds(model.getTarget(), (float) Math.toDegrees(arrowAngle));
			len += 4.0;
			p = pathPoints.getLastPoint();
			p.x -= len * Math.cos(arrowAngle);
			p.y -= len * Math.sin(arrowAngle);
			pathPoints.setPoint(p, pathPoints.size() - 1);
		}

		// valve
		pathPoints.getPoint(valvePoint, model.getValveIndex());
		try {
			Point pre = new Point();
			// If the valve sits on the first or last point, a neighbour is missing, getPoint
			// throws, and valveAngle keeps its earlier value.
			pathPoints.getPoint(pre, model.getValveIndex() - 1);
			Point next = new Point();
			pathPoints.getPoint(next, model.getValveIndex() + 1);
			valveAngle = (float) Math.toDegrees(Math.atan2(next.y - pre.y, next.x - pre.x));
		} catch (IndexOutOfBoundsException e) {
		}

		bounds.setBounds(pathPoints.getBounds());
		bounds.translate(editableFlow.getX(), editableFlow.getY());
		// A 12-unit margin is wider than the valve's 9-unit half-height; the scale is applied
		// after the margin is added.
		bounds.expand(12, 12);
		bounds.performScale(scale);
		return bounds;
	}
}
