/*
 * Renders a statechart transition as a smoothed polyline from the model's point list, with an
 * arrowhead at the last point and, unless the source is a branch, a trigger icon. update() must
 * run before painting: it converts the point list, computes bounds, the icon center, a fresh SWT
 * Path, and the arrow position and angle, and paintFigure only reads these cached fields.
 * containsPoint ignores the smoothing and tests the click against each straight segment of the raw
 * point list. The Path is a native resource that this figure owns: it is replaced on every update
 * and released in dispose.
 */
package com.miremex.graphicaleditor.figures.model.statechart;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.statechart.OMBranch;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.EclipseGeometry;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;

public class TransitionFigure extends AbstractFigure implements Disposable
{
	/**
	 * The set returned by getRelevantProperties: the model property names this figure reports as
	 * affecting its shape or look, including both connection ends, the trigger, the icon offset
	 * and the default flag.
	 */
	private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "pointlist changed", "Connection Source", "Connection Target", "Trigger Type", "Icon Offset", "Default Transition");

	/**
	 * Icon center relative to the transition's own x/y, because paintFigure translates by that
	 * origin before drawing it.
	 */
	private PrecisionPoint iconCenter = new PrecisionPoint();
	private OMTransition transition;
	private boolean hasIcon = false;
	/**
	 * Built from the relative point list in update; disposed before each replacement and in
	 * dispose.
	 */
	private Path path;
	/**
	 * Last point of the polyline, relative to the transition origin; the arrowhead is drawn here.
	 */
	private Point arrowPosition = new Point();
	/**
	 * Direction of the last segment in whole degrees (truncated), used to rotate the arrowhead.
	 */
	private int angle;

	public TransitionFigure(OMTransition transition)
	{
		super(transition);
		this.transition = transition;
	}

	@Override
	public Set<String> getRelevantProperties()
	{
		return relevantProperties;
	}

	@Override
	protected void paintFigure(Graphics graphics)
	{
		graphics.setAntialias(SWT.ON);
		graphics.setLineWidth(2);
		// All cached points are relative, so this shift places them; the later arrow translate
		// adds to it.
		graphics.translate((float) transition.getX(), (float) transition.getY());
		Color color = ColorConstants.black;

		// A transition with either end unconnected is drawn red.
		if(transition.getSource() == null || transition.getTarget() == null)
			color = ColorConstants.red;

		boolean ignored = ModelUtilities.isIgnored(transition);
		// A default transition leaving a branch is dashed, and turns red when another non-ignored
		// default leaves the same branch, unless this transition is itself ignored.
		if(transition.isDefaultTransition() && transition.getSource() instanceof OMBranch)
		{
			boolean haveDefault = false;
			for(IConnection connection : ((OMBranch) transition.getSource()).getOutgoingConnections())
			{
				// Skips this transition itself; ignored siblings do not count as a second default.
				if(connection != transition && connection instanceof OMTransition && ((OMTransition) connection).isDefaultTransition()
					&& !ModelUtilities.isIgnored((OMTransition) connection))
				{
					haveDefault = true;
					break;
				}
			}
			if(haveDefault && !ignored)
				color = ColorConstants.red;
			graphics.setLineStyle(SWT.LINE_CUSTOM);
			// Dash pattern of 4 pixels drawn, 4 pixels skipped.
			graphics.setLineDash(new int[] { 4, 4 });
		}
		else
		{
			graphics.setLineStyle(SWT.LINE_SOLID);
		}
		graphics.setForegroundColor(color);
		graphics.drawPath(path);

		// draw trigger icon (if any)
		if(hasIcon)
		{
			// Saving and restoring state keeps whatever the icon drawing changes from leaking into
			// the arrow transform below.
			graphics.pushState();
			DrawUtilities.drawTransionIcon(graphics, iconCenter, transition.getTrigger());
			graphics.popState();
		}

		// draw end arrow
		graphics.translate(arrowPosition.x, arrowPosition.y);
		// Rotating after translating turns the arrow polygon about the last point, so it follows
		// the final segment.
		graphics.rotate(angle);
		// The arrow fill uses the same color as the line, so it also turns red in the error cases.
		graphics.setBackgroundColor(color);
		graphics.fillPolygon(FigureConstants.TRANSITION_ARROW);
	}

	@Override
	public void update()
	{
		// Points here are relative to the transition origin; bounds are moved to absolute
		// coordinates only at the end.
		PointList list = EclipseGeometry.proxyToOMPointList(transition.getPointList());

		// Transitions leaving a branch get no trigger icon, and no icon space in the bounds.
		hasIcon = !(transition.getSource() instanceof OMBranch);

		Utilities.findBoundsOfPoints(bounds, list);

		if(hasIcon)
		{
			// update icon position (relative to the transition)
			CoordinateRounder.computeIconPosition(list, iconCenter, transition.getIconOffset());

			// update bounds to include icon
			double iconSize = 20d / 2;
			// The icon is treated as a 20 by 20 square around its center; a center of (50,30)
			// gives the rectangle from (40,20) to (60,40).
			PrecisionRectangle iconRect = new PrecisionRectangle();
			iconRect.setPreciseLocation(iconCenter.preciseX() - iconSize, iconCenter.preciseY() - iconSize);
			iconRect.setPreciseSize(2 * iconSize, 2 * iconSize);
			bounds.union(iconRect);
		}

		// The previous native path must be released before the field is overwritten.
		if(path != null)
			path.dispose();
		path = new Path(null);
		DrawUtilities.addSmoothPolyline(path, list, 10, true);

		// With fewer than two points the arrow position and angle keep their previous values,
		// initially (0,0) and 0.
		if(list.size() > 1)
		{
			// calculate last segment angle
			Point last = new Point();
			Point prevLast = new Point();
			list.getPoint(last, list.size() - 1);
			list.getPoint(prevLast, list.size() - 2);
			arrowPosition = last;
			// Angle of the segment from the penultimate to the last point: prevLast (0,0) and last
			// (0,10) give atan2(10,0) = 90 degrees.
			angle = (int) Math.toDegrees(Math.atan2(last.y - (double) prevLast.y, last.x - (double) prevLast.x));
		}

		// Bounds move to absolute coordinates, then grow by 4 on each side to leave room for line
		// width and the arrowhead.
		bounds.translate(transition.getX(), transition.getY());
		bounds.expand(4, 4);
	}

	@Override
	public boolean containsPoint(double x, double y, int tolerance)
	{
		// Transform coordinate system so that 0:0 corresponds to element upper left corner
		double eventX = x - transition.getX();
		double eventY = y - transition.getY();
		GPointList ownerPoints = (GPointList) transition.getPointList();

		GPoint currPoint = new GPoint();
		GPoint nextPoint = new GPoint();

		// Each consecutive pair forms a segment and the first hit returns true; fewer than two
		// points never hit.
		for(int i = 1; i < ownerPoints.size(); i++)
		{
			ownerPoints.getPoint(currPoint, i - 1);
			ownerPoints.getPoint(nextPoint, i);

			// A zero-length segment would give len 0 and a division by zero below.
			if(currPoint.equals(nextPoint))
				continue;

			// Get vector along the line
			int vectX = nextPoint.x - currPoint.x;
			int vectY = nextPoint.y - currPoint.y;

			// Calculate the length of this vector
			double len = Math.sqrt(vectX * vectX + vectY * vectY);
			// Unit direction of the segment.
			double dirX = vectX / len;
			double dirY = vectY / len;

			// The position of the event may be expressed in new coordinate system. 
			// |- - l- -|
			// p----|----p--->
			double xl = eventX - currPoint.x;
			double yl = eventY - currPoint.y;
			// Distance of the click along the segment from its start, truncated toward zero.
			int l = (int)(xl * dirX + yl * dirY);

			// The line length is l and the arrow direction is assumed to be left -> right
			// The point coordinates can also be expressed in the terms of the vectors
			// |---------|------|  q is orthogonal to p
			// <----------------p
			// *
			//  \
			//   \ q
			//    \|
			// The coordinates of q is r,q
			int q = (int)(yl * dirX - xl * dirY);

			// Segment (0,0)-(10,0), tolerance 3, click (5,2): l = 5, q = 2, so it hits; a click at
			// (5,4) gives q = 4 and misses.
			if(q > -tolerance && q <= tolerance && l > -tolerance && l <= (int) len + tolerance)
				return true;
		}

		return false;
	}

	@Override
	public void dispose()
	{
		if(path != null)
			path.dispose();
	}
}
