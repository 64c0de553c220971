/*
 * Draws a polyline, or a polygon when its model is closed, through the polyline's points, and
 * reports their rotated, scaled bounds. getBounds first calls updatePoints, which fills the cached
 * screenPoints array that paintFigure draws. Paint therefore relies on bounds having been computed
 * after the last change. The needsUpdate flag, set by setOperationClass and setScale, decides
 * whether updatePoints rebuilds that array. During a move the array is kept, because the points
 * are stored relative to the origin that paint translates to. setScale recomputes at once by
 * setting the flag and calling getBounds.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditablePolyline;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * <p/>
 * Feedback displaying dimensions and location of a polyline.
 */
public class PolylineFeedback extends AbstractFeedback {
	private EditablePolyline<Polyline> polyline;
	/**
	 * Alternating x and y pixel values, relative to the rounded origin that paintFigure translates
	 * to.
	 */
	private int[] screenPoints;
	/**
	 * Starts true so the first updatePoints call builds the array.
	 */
	private boolean needsUpdate = true;

	/**
	 * Creates feedback of provided polyline.
	 *
	 * @param polyline  polyline to create feedback of.
	 */
	public PolylineFeedback(EditablePolyline<Polyline> polyline) {
		super();
		this.polyline = polyline;
	}

	/**
	 * @see com.miremex.graphicaleditor.feedbacks.AbstractFeedback#paintFigure(Graphics)
	 */
	@Override
	protected void paintFigure(Graphics graphics) {
		// screenPoints is drawn as it stands; only updatePoints fills it, and it is reached
		// through getBounds or setScale.
		graphics.translate(Utilities.doubleToInteger(polyline.getX()*scale), Utilities.doubleToInteger(polyline.getY()*scale));
		if (polyline.getModel().isClosed()) {
			graphics.drawPolygon(screenPoints);
		} else {
			graphics.drawPolyline(screenPoints);
		}
	}

	/**
	 * @see com.miremex.graphicaleditor.feedbacks.AbstractFeedback#getBounds()
	 */
	@Override
	public Rectangle getBounds() {
		updatePoints();

		// The points are made absolute in screen space and rotated about the scaled origin (x1,y1)
		// by Utilities.rotatePoints before their extent is measured.
		double x1 = polyline.getX()*scale;
		double y1 = polyline.getY()*scale;
		OMPointList list = polyline.omGetPoints();
		int size = list.size();
		double[] r = new double[2*size];
		// One reusable point receives each list entry in turn.
		OMPoint2D point = new GPrecisionPoint();

		for (int i = 0; i < size; i++) {
			list.get(point, i);
			r[2*i] = point.getX()*scale + x1;
			r[2*i + 1] = point.getY()*scale + y1;
		}
		Utilities.rotatePoints(r, polyline.getRotation(), x1, y1);
		Utilities.findBoundsOfPoints(preciseBounds, r);
		// The size grows by two pixels while the location stays the same.
		preciseBounds.setPreciseSize(preciseBounds.preciseWidth() + 2, preciseBounds.preciseHeight() + 2);
		return preciseBounds;
	}

	public void updatePoints() {
		double preciseX = polyline.getX()*scale;
		double preciseY = polyline.getY()*scale;
		// These rounded origins are subtracted below, so each point is rounded as an absolute
		// position first and then made relative to the origin paintFigure translates to.
		int x = Utilities.doubleToInteger(preciseX);
		int y = Utilities.doubleToInteger(preciseY);

		if (needsUpdate) {
			if (screenPoints == null || screenPoints.length != 2*polyline.getPointsCount()) {
				screenPoints = new int[polyline.getPointsCount()*2];
			}
			preciseBounds.setPreciseBounds(Double.MAX_VALUE, Double.MAX_VALUE, Double.MIN_VALUE, Double.MIN_VALUE);

			double cos = 1, sin = 0;
			double rotate = polyline.getRotation();
			boolean isRotated = rotate != 0d;

			if (isRotated) {
				double rad = Math.toRadians(rotate);
				sin = Math.sin(rad);
				cos = Math.cos(rad);
			}

			double[] array = ((GPrecisionPointList) polyline.getModel().getPointList()).toDoubleArray();
			screenPoints = new int[array.length];
			for (int i = 0; i < screenPoints.length; i += 2) {
				if (scale != 1.0) {
					array[i] *= scale;
					array[i + 1] *= scale;
				}
				// Rotation about the shape origin. At 90 degrees the offset (10,0) becomes about
				// (0,10), since cos is near 0 and sin is 1.
				screenPoints[i] = Utilities.doubleToInteger(preciseX + (isRotated? (cos*array[i] - sin*array[i + 1]) : array[i]));
				screenPoints[i + 1] = Utilities.doubleToInteger(preciseY + (isRotated? (cos*array[i + 1] + sin*array[i]) : array[i + 1]));
				screenPoints[i] -= x;
				screenPoints[i + 1] -= y;
			}
		}
	}

	@Override
	public void setOperationClass(Class<? extends IOperation> operationClass, boolean positionChanged) {
		super.setOperationClass(operationClass, positionChanged);
		// Only move operations skip the rebuild, since they leave the points unchanged relative to
		// the origin. A null or any other operation class sets the flag.
		needsUpdate = (operationClass == null) || (!(MoveOperation.class.isAssignableFrom(operationClass)));
	}

	@Override
	public void setScale(double scale) {
		super.setScale(scale);
		needsUpdate = true;
		getBounds();
	}
}
