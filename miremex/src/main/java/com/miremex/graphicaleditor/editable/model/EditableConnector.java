/*
 * Editable polyline connector whose first and last points double as its source and target
 * attachments. The point list is refreshed from the model through ConnectionHelper once, on the
 * first read. Writes or inserts at either end are routed through the source and target point
 * setters, which detach an end whose new position is no longer on its node.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.editable.INormalizablePolylineModel;
import com.miremex.graphicaleditor.editable.IPointablePolylineModel;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.util.EclipseGeometry;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableConnector extends EditableConnection<OMConnector> implements INormalizablePolylineModel, IPointablePolylineModel {
	
	private PrecisionPoint pointBuffer = new PrecisionPoint();
	/**
	 * Stays false until the first omGetPoints call; after that this object does not refresh the
	 * list again.
	 */
	private boolean pointsUpdated = false;
	
	public EditableConnector(OMConnector omET) {
		super(omET);
	}

	private void updatePoints() {
		ConnectionHelper.updatePoints(model);
		// Marks the list refreshed so later omGetPoints calls skip ConnectionHelper.updatePoints.
		pointsUpdated = true;		
	}
	
	@Override
	public OMPointList<?> omGetPoints() {
		if (!pointsUpdated) updatePoints();
		return IPointablePolylineModel.super.omGetPoints();
	}

	@Override
	public void omSetPoint(OMPoint point, int index) {
		// Only the end indices go through the end setters; inner points are stored directly by the
		// inherited method.
		if (index == 0) {
			// The given point is relative; adding x and y makes it absolute as setSourcePoint
			// expects, which converts it back.
			Point p = EclipseGeometry.fromPoint(point);
			p.translate(getX(), getY());
			setSourcePoint(p);
		}else if (index == getPointsCount() - 1) {
			Point p = EclipseGeometry.fromPoint(point);
			p.translate(getX(), getY());
			setTargetPoint(p);
		}else
			IPointablePolylineModel.super.omSetPoint(point, index);
	}

	@Override
	public void omInsertPoint(OMPoint point, int index) {
		// The point is inserted as usual first, and at either end the end setter then runs,
		// which may detach that end.
		IPointablePolylineModel.super.omInsertPoint(point, index);
		if (index == 0) {
			Point p = EclipseGeometry.fromPoint(point);
			p.translate(getX(), getY());
			setSourcePoint(p);
		}else if (index == getPointsCount() - 1) {
			Point p = EclipseGeometry.fromPoint(point);
			p.translate(getX(), getY());
			setTargetPoint(p);
		}
	}
	
	/**
	 * First asks ConnectionHelper whether the current source and target form a valid connection; a
	 * rejection fails whatever deletedObjects holds.
	 */
	@Override
	public boolean validate(Set<OMAbstractModelElement> deletedObjects) {
		//	validate dangling connections
		if (!ConnectionHelper.validateConnection(model.getSource(), model.getTarget(), getModel()))
			return false;
		//	validate point list
		if (deletedObjects == null) {
			// The point list is checked only when deletedObjects is null.
			GPointList pointsFromCoord = (GPointList)model.getPointList();
			// A connector of two or fewer points whose first and last points are equal has zero
			// length and is rejected.
			if (getPointsCount() <= 2 && pointsFromCoord.getFirstPoint().equals(pointsFromCoord.getLastPoint()))
				return false;
		}
		return true;
	}
}
