/*
 * Base feedback for polygon-shaped editables. It draws the polygon translated to the editable's
 * scaled origin and, for a sloped model, a line from the slope position showing the slope
 * direction. updatePoints converts the model's point list into integer offsets from the rounded
 * origin, cached in points2 and rebuilt only when dirty is set. getBounds refreshes those points,
 * computes precise bounds and derives slopeDirection, so it must run before paintFigure, which
 * reads both. setScale forces a rebuild, while setOperationClass keeps the cached points during a
 * move.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.markup.ped.EditableSlope;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.ISloped;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.SlopeTypeEnum;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;

public abstract class AbstractPolygoneFeedback<
	T extends IEditable & IPointable & IPositionable> extends AbstractFeedback {

	/**
	 * Source of the position, the points and the model for every calculation here.
	 */
	protected T editable;
	/** indicates that points are dirty */
	private boolean dirty = true;

	/**
	 * Polygon vertices as x,y pairs in integer pixels, relative to the rounded scaled origin.
	 */
	private int[] points2;

	/**
	 * Offset of the slope line's tip from the slope position, before scaling; set by getBounds
	 * only for sloped models.
	 */
	private PrecisionPoint slopeDirection;

	@Override
	protected void paintFigure(Graphics graphics) {
		// Uses the same rounded origin that updatePoints subtracted, so the vertices land at their
		// rounded absolute positions.
		graphics.translate(
				Utilities.doubleToInteger(editable.getX() * scale),
				Utilities.doubleToInteger(editable.getY() * scale));
		graphics.drawPolygon(points2);
		OMAbstractModelElement model = editable.getModel();
		if (model instanceof ISloped) {
			ISloped sloped = (ISloped) model;
			if (sloped.isSloped()) {
				// The slope line starts at the slope's scaled position, relative to the editable
				// origin already applied.
				graphics.translate(
						Utilities.doubleToInteger(sloped.getSlope().getX() * scale),
						Utilities.doubleToInteger(sloped.getSlope().getY() * scale));
				graphics.drawLine(0, 0, Utilities.doubleToInteger(slopeDirection
						.preciseX() * scale), Utilities.doubleToInteger(slopeDirection
						.preciseY() * scale));
			}
		}
	}

	@Override
	public Rectangle getBounds() {
		updatePoints();
		double originX = editable.getX() * scale;
		double originY = editable.getY() * scale;
		PointList list = editable.getPoints();
		int n = list.size();
		// Flat x,y array of absolute scaled coordinates, used to find the bounds.
		double[] points = new double[2 * n];
		PrecisionPoint p = new PrecisionPoint();
		for (int i = 0; i < n; i++) {
			int idx = 2 * i;
			list.getPoint(p, i);
			points[idx] = originX + scale * p.preciseX();
			points[idx + 1] = originY + scale * p.preciseY();
		}
		Utilities.findBoundsOfPoints(preciseBounds, points);
		// Two extra pixels keep the outline's right and bottom edge pixels inside the bounds.
		preciseBounds.setPreciseSize(preciseBounds.preciseWidth() + 2,
				preciseBounds.preciseHeight() + 2);

		OMAbstractModelElement model = editable.getModel();
		if (model instanceof ISloped) {
			ISloped sloped = (ISloped) model;
			if (sloped.isSloped()) {
				// A dz slope takes its direction from the slope's second point. Any other type
				// rotates a 15-unit upward vector by the slope's rotation plus 90.
				if (sloped.getSlope().getType() == SlopeTypeEnum.dz) {
					EditableSlope slope = new EditableSlope((Slope) sloped.getSlope());
					slopeDirection = slope.getPrecisePoint(1);
				} else {
					slopeDirection = new PrecisionPoint(0, -15);
					EditableSlope slope = new EditableSlope((Slope) sloped.getSlope());
					CoordinateRounder.rotate(slopeDirection, slope.getRotation() + 90);
				}
			}
		}

		return preciseBounds;
	}

	public void updatePoints() {
		double originX = editable.getX() * scale;
		double originY = editable.getY() * scale;
		int ix = Utilities.doubleToInteger(originX);
		int iy = Utilities.doubleToInteger(originY);
		// The vertices are rebuilt only when dirty is set; otherwise the cached points2 is drawn
		// unchanged.
		if (dirty) {
			if (points2 == null
					|| points2.length != 2 * editable.getPointsCount())
				points2 = new int[editable.getPointsCount() * 2];

			preciseBounds.setPreciseBounds(Double.MAX_VALUE, Double.MAX_VALUE,
					Double.MIN_VALUE, Double.MIN_VALUE);
			double[] points = ((GPrecisionPointList) ((IPolylineModel) editable.getModel())
					.getPointList()).toDoubleArray();
			points2 = new int[points.length];
			for (int i = 0; i < points2.length; i += 2) {
				double x = points[i];
				double y = points[i + 1];

				if (scale != 1.0) {
					x *= scale;
					y *= scale;
				}
				// Each absolute position is converted to an integer before the integer origin is
				// subtracted. Each vertex then gets exactly the pixel it would have in absolute
				// coordinates, rather than rounding the offset on its own.
				points2[i] = Utilities.doubleToInteger(originX + x);
				points2[i + 1] = Utilities.doubleToInteger(originY + y);
				points2[i] -= ix;
				points2[i + 1] -= iy;
			}
		}
	}

	public AbstractPolygoneFeedback(T editable) {
		this.editable = editable;
	}

	@Override
	public void setOperationClass(Class<? extends IOperation> operationClass,
			boolean wrong) {
		super.setOperationClass(operationClass, wrong);
		// A move changes only the origin, so the cached offsets stay valid; no operation or any
		// other operation marks them for a rebuild.
		dirty = operationClass == null
				|| !MoveOperation.class.isAssignableFrom(operationClass);
	}

	@Override
	public void setScale(double scale) {
		super.setScale(scale);
		// Every vertex and the bounds depend on scale, so they are recomputed at once through
		// getBounds.
		dirty = true;
		getBounds();
	}
}
