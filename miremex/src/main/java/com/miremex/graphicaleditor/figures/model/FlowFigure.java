/*
 * Draws a flow connection as a thick outlined line through the model's point list, with a bar at
 * the source end, a valve shape at a chosen point, an arrow at the target end and a cloud at each
 * end that has no source or target. update() rebuilds the path, the end and valve points, their
 * angles, the bounds and the fill color from the model, and paintFigure and containsPoint read
 * those fields, so update must run before either. When the parent is an EmbeddedObjectFigure, only
 * the valve is drawn, as a circle. dispose releases the path and the color, which update also
 * replaces.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.util.EclipseGeometry;

import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;

public class FlowFigure extends AbstractFigure implements Disposable {

	/**
	 * True when the windowing system reported by the platform is "carbon".
	 */
	private static final boolean carbonPlatform = "carbon".equals(Platform.getWS());

	/**
	 * Returned by getRelevantProperties as the model property names this figure declares interest
	 * in.
	 */
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
		"x",
		"y",
		"pointlist changed",
		"Valve Index",
		"Connection Source",
		"Connection Target",
		"Color",
		"Array",
		"Constant",
		"External"
	});

	private OMFlow flow;
	private Path          path;
	/**
	 * These points are relative to the flow origin (flow.getX(), flow.getY()) and are filled in by
	 * update.
	 */
	private Point sourceEnd = new Point();
	private Point targetEnd = new Point();
	private Point valvePoint = new Point();
	private Point sourceCloudPoint = new Point();
	private Point targetCloudPoint = new Point();
	protected Color color;
	/**
	 * Angles in degrees, taken from atan2 of the first segment, the last segment and the valve's
	 * neighbours.
	 */
	private float targetAngle;
	private float sourceAngle;
	private float valveAngle;

	/**
	 * Set by update from the parent's type, and read by paintFigure to choose between the full
	 * line and the circle.
	 */
	private boolean embedded;

	public FlowFigure(OMFlow modelFlow) {
		super(modelFlow);
		this.flow = modelFlow;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.setAntialias(SWT.ON);
		g.setLineStyle(SWT.LINE_SOLID);
		g.setLineWidth(1);

		if (embedded) {
			g.setLineStyle(flow.isExternal() ? SWT.LINE_DOT : SWT.LINE_SOLID);

			int circleSize = 7;
			// Moves the origin to the absolute valve position less the radius, so the 14 px oval
			// drawn from (0,0) is centred on the valve.
			g.translate((float) (flow.getX() + valvePoint.x - circleSize), (float) (flow.getY() + valvePoint.y - circleSize));
			if (color == null) {
				g.setForegroundColor(FigureConstants.SD_LINE_COLOR);
				g.setBackgroundPattern(FigurePatterns.SD.getPattern(getAlpha()));
			} else {
				g.setForegroundColor(ColorConstants.black);
				g.setBackgroundColor(color);
			}

			g.fillOval(0, 0, 2 * circleSize, 2 * circleSize);
			g.drawOval(0, 0, 2 * circleSize, 2 * circleSize);

			// Two horizontal lines at y 6 and 8 run from -3 to 17, passing 3 px beyond each side
			// of the 14 px circle.
			if (!flow.isExternal() && flow.isConstant()) {
				int width = 2 * circleSize;
				g.setForegroundColor(ColorConstants.black);
				g.setLineWidth(1);
				g.drawLine(-3, circleSize - 1, width + 3, circleSize - 1);
				g.drawLine(-3, circleSize + 1, width + 3, circleSize + 1);
			}
		} else {
			g.translate((float) flow.getX(), (float) flow.getY());
			// contour
			g.setLineWidthFloat(9.0f);
			g.setForegroundColor(color == null ? FigureConstants.SD_LINE_COLOR : ColorConstants.black);
			g.drawPath(path);
			// inside
			g.setLineWidthFloat(7.0f);
			g.setForegroundColor(color == null ? ColorConstants.white : color);
			g.drawPath(path);

			g.setLineWidthFloat(1);
			g.setForegroundColor(FigureConstants.SD_LINE_COLOR);

			// source
			if (flow.getSource() == null) {
				g.pushState();
				g.translate(sourceCloudPoint.x, sourceCloudPoint.y);
				g.setBackgroundColor(ColorConstants.white);
				g.fillPath(FigureConstants.FLOW_CLOUD_PATH);
				g.setForegroundColor(FigureConstants.SD_LINE_COLOR);
				g.drawPath(FigureConstants.FLOW_CLOUD_PATH);
				g.popState();
			}

			g.pushState();
			// sourceEnd bar on flow's centerline
			g.translate(sourceEnd.x, sourceEnd.y);
			// When the angle is near an odd multiple of 45 degrees, so that |sin| and |cos| differ
			// by less than 0.01, 0.1 degree is added to the rotation.
			float rotation = Math.abs(Math.abs(Math.sin(Math.toRadians(sourceAngle))) - Math.abs(Math.cos(Math.toRadians(sourceAngle)))) < 0.01f ?
				0.1f : 0;
			g.rotate(sourceAngle+ rotation);
			g.drawLine(0, -4, 0, 4);
			g.popState();

			// valve
			g.pushState();

			g.setLineStyle(flow.isExternal() ? SWT.LINE_DOT : SWT.LINE_SOLID);
			g.translate(valvePoint.x, valvePoint.y);
			rotation = Math.abs(Math.abs(Math.sin(Math.toRadians(valveAngle))) - Math.abs(Math.cos(Math.toRadians(valveAngle)))) < 0.01f ?
				0.1f : 0;
			g.rotate(valveAngle + rotation);
			if (color == null) {
				g.setBackgroundPattern(FigurePatterns.SD.getPattern(getAlpha()));
				g.setForegroundColor(FigureConstants.SD_LINE_COLOR);
			} else {
				g.setForegroundColor(ColorConstants.black);
				g.setBackgroundColor(color);
			}
			// The valve polygon is centred on the valve point and turned to the direction between
			// the points on either side of it.
			g.fillPolygon(FigureConstants.FLOW_VALVE_POINTS);
			g.drawPolygon(FigureConstants.FLOW_VALVE_POINTS);
			if (!flow.isExternal() && flow.isConstant()) {
				int width = 14;
				g.setForegroundColor(ColorConstants.black);
				g.drawLine(-width / 2, -1, width / 2, -1);
				g.drawLine(-width / 2, -1, width / 2, -1);
				g.drawLine(-width / 2, 1, width / 2, 1);
			}
			g.popState();

			// arrow at target
			g.pushState();
			g.translate(targetEnd.x, targetEnd.y);
			rotation = Math.abs(Math.abs(Math.sin(Math.toRadians(targetAngle))) - Math.abs(Math.cos(Math.toRadians(targetAngle)))) < 0.01f ?
				0.1f : 0;
			g.rotate(targetAngle + rotation);
			if (color == null) {
				g.setBackgroundColor(ColorConstants.white);
				g.setForegroundColor(FigureConstants.SD_LINE_COLOR);
			} else {
				g.setBackgroundColor(color);
				g.setForegroundColor(ColorConstants.black);
			}
			// The arrow tip sits at targetEnd and points along the last segment.
			g.fillPolygon(FigureConstants.FLOW_ARROW);
			g.drawPolyline(FigureConstants.FLOW_ARROW);
			g.popState();

			if (flow.getTarget() == null) {
				g.pushState();
				g.translate(targetCloudPoint.x, targetCloudPoint.y);
				g.setBackgroundColor(ColorConstants.white);
				g.fillPath(FigureConstants.FLOW_CLOUD_PATH);
				g.setForegroundColor(FigureConstants.SD_LINE_COLOR);
				g.drawPath(FigureConstants.FLOW_CLOUD_PATH);
				g.popState();
			}
		}
	}

	/**
	 * Copies the point at index into the caller's Point and returns it. For the first or last
	 * index with a connected element, the point is moved to absolute coordinates, snapped by
	 * findConnectablePoint and moved back. Inner points are returned as stored.
	 */
	private Point getAdjustedPoint(Point point, int index, PointList pointList) {
		pointList.getPoint(point, index);
		if (index == 0) {
			if (flow.getSource() != null) {
				point.translate(flow.getX(), flow.getY());
				ConnectionHelper.findConnectablePoint(flow.getSource(), point);
				point.translate(-flow.getX(), -flow.getY());
			}
		} else if (index == pointList.size()-1) {
			if (flow.getTarget() != null) {
				point.translate(flow.getX(), flow.getY());
				ConnectionHelper.findConnectablePoint(flow.getTarget(), point);
				point.translate(-flow.getX(), -flow.getY());
			}
		}
		return point;
	}

	@Override
	public void update() {
		PointList pointList = EclipseGeometry.proxyToOMPointList(flow.getPointList());
		// While the loop runs, x and y hold the minimum coordinates and width and height hold the
		// maximum ones. They are turned into a real size after the loop.
		bounds.x = Integer.MAX_VALUE;
		bounds.y = Integer.MAX_VALUE;
		bounds.width = Integer.MIN_VALUE;
		bounds.height = Integer.MIN_VALUE;

		if (path != null) {
			path.dispose();
		}
		path = new Path(null);
		//draw arrow through points
		Point start = new Point();
		Point end = new Point();
		Point moveTo = new Point();
		for (int i = 0; i < pointList.size(); i++) {
			getAdjustedPoint(start, i, pointList);

			if (start.x < bounds.x) bounds.x = start.x;
			if (start.x > bounds.width) bounds.width = start.x;
			if (start.y < bounds.y) bounds.y = start.y;
			if (start.y > bounds.height) bounds.height = start.y;

			//start points
			if (i == 0) {
				path.moveTo(start.x, start.y);
				path.lineTo(start.x, start.y);
				continue;
			}
			getAdjustedPoint(moveTo, i-1, pointList);

			double dist = Math.hypot(start.y - moveTo.y, start.x - moveTo.x);
			// Segments shorter than 1 px are skipped and leave the stored angles unchanged.
			if(dist < 1){//too close
				continue;
			}

			// The radius is clamped to half the segment, so a 12 px segment gives a radius of 6.
			double radius = 10;
			if (dist < 2 * radius) radius = dist / 2;

			// direction
			double angle = Math.atan2((double)start.y - moveTo.y, (double)start.x - moveTo.x);

			if (i == 1) {//source
				sourceAngle = (float) Math.toDegrees(angle);
				// This is 4 for axis-aligned segments and rises to 8 at 45 degrees, where sin·cos
				// reaches 0.5.
				double flow_angle_dx = (4 + 8 * Math.abs(Math.sin(angle) * Math.cos(angle)));
				double dx = 0;
				if (flow.getSource() != null) {
					// The start moves along the first segment by the distance ConnectionHelper
					// reports for the source at this angle, plus the offset above.
					dx = flow_angle_dx + ConnectionHelper.getDistanceToBounds(flow.getSource(), sourceAngle);
				}
				double ax = moveTo.x + dx * Math.cos(angle);
				double ay = moveTo.y + dx * Math.sin(angle);

				path.moveTo((float)ax, (float)ay);
				path.lineTo((float)ax, (float)ay);
				sourceEnd.setLocation((int)Math.round(ax), (int)Math.round(ay));

				double de = Math.hypot(moveTo.x - ax, moveTo.y - ay);

				if (flow.getSource() == null) {
					// The cloud sits behind the first point, against the segment direction, 20 px
					// along x and 17 px along y when scaled by cos and sin.
					sourceCloudPoint.setLocation(
						(int) (moveTo.x - 20 * Math.cos(angle)),
						(int) (moveTo.y - 17 * Math.sin(angle))
					);
				}
			}

			double bx = start.x - radius * Math.cos(angle);
			double by = start.y - radius * Math.sin(angle);

			// For an inner point, a straight line is added to the point itself.
			if (i < pointList.size()-1) {
				// next point
				getAdjustedPoint(end, i+1, pointList);
				// next angle
				double nextAngle = Math.atan2((double) end.y - start.y, (double) end.x - start.x);
				double nextDist = Math.hypot(start.y - end.y, start.x - end.x);
				// If the next point is within 1 px, the lineTo to this point is skipped.
				if (nextDist < 1) {
					continue;
				}
				double cx;
				double cy;
				if (nextDist < 2 * radius) {
					radius = nextDist / 2;
					cx = start.x - radius * Math.cos(angle);
					cy = start.y - radius * Math.sin(angle);
				}

				double cp = Math.PI - nextAngle + angle;
				double beta = cp / 2;
				double tan = Math.tan(beta);

				// line
				path.lineTo(start.x, start.y);
				double moveDist = Math.hypot(start.x - moveTo.x, start.y - moveTo.y);
			} else {
				targetAngle = (float) Math.toDegrees(angle);
				double flowAngleDx = 4;
				double dx = 0;
				if (flow.getTarget() != null) {
					// Pulls the tip back from the last point by 4 px plus the distance
					// ConnectionHelper reports for the target at this angle.
					dx = +flowAngleDx + ConnectionHelper.getDistanceToBounds(flow.getTarget(), targetAngle);
				}

				double ax = start.x - dx * Math.cos(angle);
				double ay = start.y - dx * Math.sin(angle);
				double px = ax - moveTo.x;
				double py = ay - moveTo.y;
				double de = Math.hypot(px, py);
				// targetEnd is the arrow tip. The stroked path stops 16 px short of it, at the
				// back of the arrow.
				targetEnd.setLocation((int) Math.round(ax), (int) Math.round(ay));
				// back side of arrow
				ax = ax - 16 * Math.cos(angle);
				ay = ay - 16 * Math.sin(angle);
				path.lineTo((float) ax, (float) ay);
				if (flow.getTarget() == null) {
					// The cloud sits past the last point, 19 px along x and 15 px along y when
					// scaled by cos and sin.
					targetCloudPoint.setLocation((int) (start.x + 19 * Math.cos(angle)), (int) (start.y + 15 * Math.sin(angle)));
				}
			}
		}
		// Clouds need extra room, so the margin is 40 px when either end is open and 15 px
		// otherwise. For x values from 0 to 100 with margin 15, width becomes 100 + 30 - 0 = 130
		// and x becomes flow.getX() - 15.
		int extension = flow.getSource() == null || flow.getTarget() == null ? 40 : 15;
		bounds.width += 2 * extension - bounds.x;
		bounds.height += 2 * extension - bounds.y;
		bounds.x += flow.getX() - extension;
		bounds.y += flow.getY() - extension;

		this.embedded = getParent() instanceof EmbeddedObjectFigure;

		// The valve point comes from the raw list, but its angle uses the adjusted neighbours, so
		// the valve index needs a point before and after it.
		this.valvePoint = pointList.getPoint(flow.getValveIndex());
		Point p1 = new Point();
		getAdjustedPoint(p1, flow.getValveIndex() - 1,pointList);
		Point p2 = new Point();
		getAdjustedPoint(p2, flow.getValveIndex() + 1,pointList);
		this.valveAngle = (float) Math.toDegrees(Math.atan2(p2.y - p1.y, p2.x - p1.x));

		// An embedded flow covers only a 20 by 20 square centred on the valve.
		if (embedded) {
			double w = 20;
			bounds.setPreciseBounds(
				flow.getX() + valvePoint.x - w/2,
				flow.getY() + valvePoint.y - w/2,
				w, w
			);
		}
		createFillColor(flow.getColor());
	}

	/**
	 * Disposes the previous SWT color before replacing it. A null model color leaves the field
	 * null, and painting then uses the default line color and pattern.
	 */
	protected void createFillColor(Integer color) {
		if (this.color != null && !this.color.isDisposed()) {
			this.color.dispose();
		}
		if (color != null) {
			this.color = Utilities.createSWTColor(color);
		} else {
			this.color = null;
		}
	}

	/**
	 * Works in flow-local coordinates. It tests each segment, using sourceEnd and targetEnd in
	 * place of the first and last stored points.
	 */
	@Override public boolean containsPoint(double x, double y, int margin) {
		x -= flow.getX();
		y -= flow.getY();

		PointList pointList = EclipseGeometry.proxyToOMPointList(flow.getPointList());

		PrecisionRectangle sRect = new PrecisionRectangle();
		for (int i = 1; i < pointList.size(); ++i) {
			Point p1 = i == 1 ? sourceEnd : pointList.getPoint(i - 1);
			Point p2 = i == pointList.size() - 1 ? targetEnd : pointList.getPoint(i);

			// Skipping zero-length segments keeps A, the segment length, from being zero in the
			// divisions below.
			if (p1.equals(p2)) continue;

			int dx  = p2.x - p1.x; // x2-x1
			int dy  = p2.y - p1.y; // y2-y1
			double A = Math.sqrt(dx * dx + dy * dy);
			double sinA = dx / A;
			double cosA = dy / A;
			// px is the distance along the segment and py the distance across it. For the segment
			// (0,0)-(10,0) and the point (5,2), px is 5 and py is 2, so a margin of 3 gives a hit.
			int px = (int) ((x - p1.x) * sinA + (y - p1.y) * cosA);
			int py = (int) ((y - p1.y) * sinA - (x - p1.x) * cosA);
			if (py > -margin && py <= margin && px > -margin && px <= (int) A + margin) {
				// Hits inside the bounds of the connected target or source are reported as outside
				// the flow.
				if (flow.getTarget() != null) {
					OMAbstractGraphicalElement targetModel = (OMAbstractGraphicalElement)flow.getTarget();
					ConnectionHelper.getBoundsOf(sRect, targetModel);
					if (sRect.contains(new PrecisionPoint(x + flow.getX(), y + flow.getY()))) return false;
				}
				if (flow.getSource() != null) {
					OMAbstractGraphicalElement sourceModel = (OMAbstractGraphicalElement)flow.getSource();
					ConnectionHelper.getBoundsOf(sRect, sourceModel);
					if (sRect.contains(new PrecisionPoint(x + flow.getX(), y + flow.getY()))) return false;
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Releases the path and the color created by update and createFillColor.
	 */
	@Override public void dispose() {
		if (path != null) {
			path.dispose();
		}

		if (color != null && !color.isDisposed()) {
			color.dispose();
		}
	}
}
