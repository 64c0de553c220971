/*
 * Makes an OMFlow connection editable as a polyline whose points are stored relative to the flow's
 * own x and y. Setting or inserting at the first or last index also moves the connection's source
 * or target point, in absolute coordinates. Other points use the default polyline handling.
 * Removing a point at or before the valve index decrements that index, never below 1. Dropping the
 * flow re-anchors any end whose connected element is not in the dropped set.
 */
package com.miremex.graphicaleditor.editable.sd;

import com.miremex.graphicaleditor.editable.INormalizablePolylineModel;
import com.miremex.graphicaleditor.editable.IPointablePolylineModel;
import com.miremex.graphicaleditor.editable.model.EditableConnection;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.util.EclipseGeometry;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableFlow extends EditableConnection<OMFlow> implements INormalizablePolylineModel, IPointablePolylineModel {

	private PrecisionPoint precisePoint = new PrecisionPoint();
	private boolean pointsInitialized = false;

	public EditableFlow(OMFlow model) {
		super(model);
	}

	private void initPoints() {
		pointsInitialized = true;
	}

	@Override
	public OMPointList<?> omGetPoints() {
		if (!pointsInitialized) {
			initPoints();
		}
		return IPointablePolylineModel.super.omGetPoints();
	}

	@Override
	public void omSetPoint(OMPoint newPoint, int index) {
		// Points are relative to getX and getY, so translating by them gives the absolute position
		// that setSourcePoint and setTargetPoint take. For example, point (10,5) on a flow at
		// (100,200) becomes (110,205).
		if (index == 0) {
			Point point = EclipseGeometry.fromPoint(newPoint);
			point.translate(getX(), getY());
			setSourcePoint(point);
		} else if (index == getPointsCount() - 1) {
			Point point = EclipseGeometry.fromPoint(newPoint);
			point.translate(getX(), getY());
			setTargetPoint(point);
		} else {
			IPointablePolylineModel.super.omSetPoint(newPoint, index);
		}
	}

	/**
	 * The point is always inserted into the list first; inserting at either end then also moves
	 * the source or target end to the new absolute point.
	 */
	@Override
	public void omInsertPoint(OMPoint newPoint, int after) {
		IPointablePolylineModel.super.omInsertPoint(newPoint, after);
		// getPointsCount already includes the point just inserted.
		if (after == 0) {
			Point point = EclipseGeometry.fromPoint(newPoint);
			point.translate(getX(), getY());
			setSourcePoint(point);
		} else if (after == getPointsCount() - 1) {
			Point point = EclipseGeometry.fromPoint(newPoint);
			point.translate(getX(), getY());
			setTargetPoint(point);
		}
	}

	@Override
	public void removePoint(int index) {
		IPointablePolylineModel.super.removePoint(index);

		// getPointsCount is read after the removal. Example: with the valve at 3, removing index 1
		// moves it to 2; with the valve at 1, removing index 0 gives 0, which is clamped back to
		// 1.
		if (index <= model.getValveIndex()
				|| index == getPointsCount() - 1  && model.getValveIndex() == index - 1) {
			int valveIndex = model.getValveIndex() - 1;
			if (valveIndex < 1) valveIndex = 1;
			model.setValveIndex(valveIndex);
		}
	}

	@Override
	public void drop(Set<OMAbstractModelElement> elements) {
		// The point list is copied only when an end actually needs moving, so the model's list is
		// replaced at most once.
		OMPointList newPoints = null;
		if (getSource() != null && !elements.contains(model.getSource()) && getSource() instanceof OMAbstractGraphicalElement) {
			OMAbstractGraphicalElement source = (OMAbstractGraphicalElement) getSource();
			newPoints = model.getPointList().getCopy();
			// The source end becomes the source element's position relative to the flow. For
			// example, a source at (50,60) and a flow at (40,40) give (10,20).
			newPoints.setPoint(new GPoint(source.getX() - getX(), source.getY() - getY()), 0);
		}
		if (getTarget() != null && !elements.contains(model.getTarget()) && getTarget() instanceof OMAbstractGraphicalElement) {
			OMAbstractGraphicalElement target = (OMAbstractGraphicalElement) getTarget();
			if (newPoints == null) {
				newPoints = model.getPointList().getCopy();
			}
			newPoints.setPoint(new GPoint(target.getX() - getX(), target.getY() - getY()), newPoints.size() - 1);
		}
		if (newPoints != null) {
			model.setPointList(newPoints);
		}

		super.drop(elements);
	}

	@Override
	public boolean validate(Set<OMAbstractModelElement> undraggingElements) {
		// undraggingElements is ignored; the result depends only on the source, target and flow
		// passed to ConnectionHelper.
		return ConnectionHelper.validateConnection(model.getSource(), model.getTarget(), getModel());
	}
}
