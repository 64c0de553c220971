package com.miremex.graphicaleditor.figures.model.statechart;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.statechart.OMEntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.OMInitialStatePointer;
import com.miremex.ui.PointDistanceUtilities;
import com.miremex.util.EclipseGeometry;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * Draws an initial state pointer: a dot at the first point, a line, and an arrow at the second
 * point. Entry points also get a short bar behind the dot. update() must run before painting,
 * because the points and the angle are only set there.
 */
public class StatePointerFigure extends AbstractFigure
{
	private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "pointlist changed");

	private OMInitialStatePointer statePointer;
	private Point startPoint;
	private Point endPoint;
	private Point arrowBase;
	private float angle;
	
	public StatePointerFigure(OMInitialStatePointer pointer)
	{
		super(pointer);
		statePointer = pointer;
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
		graphics.setLineStyle(SWT.LINE_SOLID);
		
		Color color = ColorConstants.black;
		if(statePointer.getTarget() == null)
			color = ColorConstants.red;
		
		graphics.setForegroundColor(color);
		
		// draw line
		graphics.drawLine(startPoint, arrowBase);
		
		// draw small dot
		graphics.setLineWidth(1);
		graphics.setBackgroundColor(color);
		// The origin moves to the start point, so the dot and the bar are drawn around 0:0. The
		// later translate is relative to this one, because translations accumulate.
		graphics.translate(startPoint.x, startPoint.y);
		graphics.fillOval(-4, -4, 8, 8);
		
		// draw entry point bar
		if(statePointer instanceof OMEntryPoint)
		{
			// Rotating by angle - 90 makes x run across the line. The 20 px bar therefore lies
			// across the line, 9 px behind the dot's centre.
			graphics.rotate(angle - 90);
			graphics.fillRectangle(-10, -9, 20, 2);
			// This undoes the rotation so the next translate uses unrotated axes.
			graphics.rotate(90-angle);
		}
		
		// draw arrow
		graphics.translate(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
		graphics.rotate(angle);
		graphics.fillPolygon(FigureConstants.TRANSITION_ARROW);
	}

	@Override
	public void update()
	{
		OMPointList pointList = statePointer.getPointList();
		// Only the first two points are used, so the list must hold at least two.
		OMPoint2D sourceConnectionPoint = (OMPoint2D) pointList.get(0);
		OMPoint2D targetConnectionPoint = (OMPoint2D) pointList.get(1);

		// get direction from source to target
		GVector transitionDirection = new GVector(sourceConnectionPoint, targetConnectionPoint);

		// make length of the direction vector equal to 1
		GVector unitDirection = PointDistanceUtilities.normalize(transitionDirection);

		// get a line between source and target, of length 10, shorter from the either end
		double statePointerLength = 10;
		// This vector points back from the end by 10 px, so the line stops at the arrow base and
		// not under the tip.
		GVector arrowTopShift = unitDirection.getMultiplied(-statePointerLength);
		PrecisionPoint ownerPoint = new PrecisionPoint(statePointer.getX(), statePointer.getY());

		// calculate arrow start/end points and base
		startPoint = EclipseGeometry.fromPoint(pointList.get(0));
		// The point list is relative to the pointer's x and y, so the ends are shifted to absolute
		// coordinates.
		startPoint.translate(ownerPoint);
		endPoint = EclipseGeometry.fromPoint(pointList.get(1));
		endPoint.translate(ownerPoint);
		arrowBase = new PrecisionPoint(endPoint);
		arrowBase.translate(arrowTopShift.x, arrowTopShift.y);

		// update bounds
		bounds.setPreciseBounds(Math.min(startPoint.preciseX(), endPoint.preciseX()) - statePointerLength, 
			Math.min(startPoint.preciseY(), endPoint.preciseY()) - statePointerLength, 
			Math.abs(startPoint.preciseX() - endPoint.preciseX()) + 2 * statePointerLength,
			Math.abs(startPoint.preciseY() - endPoint.preciseY()) + 2 * statePointerLength);

		// The angle is in degrees from start to end, and paint uses it to rotate the bar and the
		// arrow.
		angle = (float) Math.toDegrees(Math.atan2(endPoint.preciseY() - startPoint.preciseY(), endPoint.preciseX() - startPoint.preciseX()));
	}

	@Override
	public boolean containsPoint(double x, double y, int tolerance)
	{
		// Transform coordinate system so that 0:0 corresponds to element upper left corner
		double eventX = x - statePointer.getX();
		double eventY = y - statePointer.getY();
		OMPointList ownerPoints = statePointer.getPointList();

		OMPoint2D currPoint = (OMPoint2D) ownerPoints.get(0);
		OMPoint2D nextPoint = (OMPoint2D) ownerPoints.get(1);

		// Get vector along the line
		double vectX = nextPoint.getX() - currPoint.getX();
		double vectY = nextPoint.getY() - currPoint.getY();
		// Calculate the length of this vector
		double len = Math.sqrt(vectX * vectX + vectY * vectY);
		vectX /= len;
		vectY /= len;

		// The position of the event may be expressed in new coordinate system. 
		// |- - l- -|
		// p----|----p--->
		double xl = eventX - currPoint.getX();
		double yl = eventY - currPoint.getY();
		// l is the distance along the line and q the distance across it, both cut to int. For a
		// line (0,0)-(10,0), event (5,3) and tolerance 4, l=5 and q=3, so it is a hit.
		int l = (int)(xl * vectX + yl * vectY);

		// The line length is l and the arrow direction is assumed to be left -> right
		// The point coordinates can also be expressed in the terms of the vectors
		// |---------|------|  q is orthogonal to p
		// <----------------p
		// *
		//  \
		//   \ q
		//    \|
		// The coordinates of q is r,q
		int q = (int)(yl * vectX - xl * vectY);

		if(q > -tolerance && q <= tolerance && l > -tolerance && l <= (int) len + tolerance)
			return true;

		return false;
	}
}
