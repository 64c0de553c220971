/*
 * Draws a Bezier curve being edited and computes the screen box of its control points. paintFigure
 * turns the control point list into cubic path segments, rotated in model units, scaled, and then
 * placed by translating the Graphics. getBounds stores the bounding box relative to the curve's
 * position and, while a move operation is active, reuses that box and only shifts it.
 * setOperationClass and setScale decide when the box must be rebuilt.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditablePolyline;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.EclipseGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class CurveFeedback extends AbstractFeedback
{
	private EditablePolyline<Curve> polyline;
	private double[] boundsPoints;
	/** false while moving: the cached bounds are only translated.*/
	private boolean recalculateBounds = true;
	private Path path;
	
	public CurveFeedback(final EditablePolyline<Curve> polyline)
	{
		this.polyline = polyline;
	}

	@SuppressWarnings("deprecation")
	protected	void paintFigure(Graphics g)
	{
		if (path != null && !path.isDisposed()) path.dispose();
		path = new Path(Display.getCurrent());
		Curve curve = polyline.getModel();
		OMPointList<OMPoint3D> pointList = getControlPoints(curve);

		// Each anchor takes three list entries: the anchor and two control points. A closed curve
		// has size/3 segments and the last one ends at entry 0; an open curve has one fewer. E.g.
		// 9 entries, closed: 3 segments, and the third segment's end index 9 is past the list, so
		// entry 0 closes it.
		int pointCount = pointList.size() / 3;
		if (!curve.isClosed()) pointCount--;

		PrecisionPoint p0 = new PrecisionPoint();
		PrecisionPoint p1 = new PrecisionPoint();
		PrecisionPoint p2 = new PrecisionPoint();
		GPrecisionPoint tmpPoint = EclipseGeometry.newOMPrecisionPoint();

		for (int i = 0; i < pointCount; i++)
		{
			EclipseGeometry.getPoint(p0, tmpPoint, pointList, 1 + 3 * i);
			EclipseGeometry.getPoint(p1, tmpPoint, pointList, 2 + 3 * i);
			if (3 + 3 * i < pointList.size())
				EclipseGeometry.getPoint(p2, tmpPoint, pointList, 3 + 3 * i);
			else	//closing curve
				EclipseGeometry.getPoint(p2, tmpPoint, pointList, 0);

			// Rotation is applied to model coordinates before scaling, around the polyline's
			// origin, and the translation is left to the Graphics below.
			CoordinateRounder.rotateDegrees(p2, polyline.getRotation());
			CoordinateRounder.rotateDegrees(p0, polyline.getRotation());
			CoordinateRounder.rotateDegrees(p1, polyline.getRotation());

			path.cubicTo((float)(p0.preciseX() * scale), (float)(p0.preciseY() * scale), 
								(float)(p1.preciseX() * scale), (float)(p1.preciseY() * scale), 
								(float)(p2.preciseX() * scale), (float)(p2.preciseY() * scale));
		}
		if (curve.isClosed())
			path.close();

		g.translate((float)(polyline.getX() * scale), (float)(polyline.getY() * scale));
		g.drawPath(path);
		path.dispose();
	}

	/**
	 * A curve can store anchors only; in that case they are converted to a control point list,
	 * taking into account whether the curve is closed.
	 */
	@SuppressWarnings("deprecation")
	private static OMPointList<OMPoint3D> getControlPoints(Curve object)
	{
		OMPointList<OMPoint3D> controlPoints = object.getPointList();
		if (!object.isControlPoints())
			controlPoints = ModelUtilities.toControlPointList(controlPoints, object.isClosed());
		return controlPoints;
	}

	public Rectangle getBounds()
	{
		double left = polyline.getX() * scale;
		double top = polyline.getY() * scale;
		// When this is false, the preciseBounds from an earlier call are reused and only moved to
		// the current position.
		if (recalculateBounds)
		{
			OMPointList<OMPoint3D> pointList = getControlPoints(polyline.getModel());
			int boundsPointsSize = (pointList.size() * 2);
			// The array is reused as long as the number of points stays the same.
			if (boundsPoints == null || boundsPoints.length != boundsPointsSize)
				boundsPoints = new double[boundsPointsSize];
			preciseBounds.setPreciseBounds(Double.MAX_VALUE, Double.MAX_VALUE, Double.MIN_VALUE, Double.MIN_VALUE);
			int idx = 0;

			double cos = 1.0d;
			double sin = 0.0d;
			double rotation = polyline.getRotation();
			boolean doRotation = rotation != 0;
			if (doRotation)
			{
				double rotateRadians = Math.toRadians(rotation);
				sin = Math.sin(rotateRadians);
				cos = Math.cos(rotateRadians);
			}

			OMPoint2D p = EclipseGeometry.newOMPrecisionPoint();
			for (int i = 0; i < boundsPointsSize; i += 2, idx++)
			{
				pointList.get(p, idx);
				final double x = p.getX() * scale;
				final double y = p.getY() * scale;

				// Scaled points are rotated around the origin; adding left and top and then
				// removing them leaves every stored value relative to the polyline position.
				boundsPoints[i] = left + (doRotation ? (cos*x - sin*y) : x);
				boundsPoints[i +1] = top + (doRotation ? (cos*y + sin*x) : y);

				boundsPoints[i] -= left;
				boundsPoints[i + 1] -= top;
			}

			Utilities.findBoundsOfPoints(preciseBounds, boundsPoints);
			// The size gets one pixel more, so x from -10 to 40 gives width 51.
			preciseBounds.setPreciseSize(preciseBounds.preciseWidth() + 1, preciseBounds.preciseHeight() + 1);
		}
		// The translation runs on every call, so a cached box follows the curve while it is
		// dragged.
		bounds = Utilities.getCeilBounds(preciseBounds.getTranslated(new PrecisionPoint(left, top)));
		return bounds;
	}
	
	/**
	 * Need to disable bounds-caching for non-drag operations.
	 */
	public void setOperationClass(Class<? extends IOperation> value, boolean isSatellite)
	{
		super.setOperationClass(value, isSatellite);
		// Null, or any operation other than MoveOperation and its subclasses, forces
		// recalculation; a move only shifts the curve, so the stored relative box stays valid.
		this.recalculateBounds = (value == null || !MoveOperation.class.isAssignableFrom(value));
	}
	
	public void setScale(double value)
	{
		super.setScale(value);
		this.recalculateBounds = true;
		// Called at once so the cached box matches the new scale even when a move has turned off
		// recalculation for later calls.
		this.getBounds();
	}

}
