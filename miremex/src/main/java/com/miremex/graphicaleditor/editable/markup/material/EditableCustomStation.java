/*
 * Edits a polygon station that attaches hanging connection ends lying on its border. It also
 * reports an outline as invalid when the outline crosses itself. connect works on the set last
 * passed to setHangingConnections; until that call, the set is empty and connect changes nothing.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.IPointablePolylineModel;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableCustomStation 
	extends AbstractOriginableEditable<CustomStation> 
	implements IPointablePolylineModel,
IValidateable,	ConvweyorConnectable
{
	public EditableCustomStation(CustomStation customStation) {
		super(customStation);
	}

	@Override
	public void connect(Set<OMAbstractModelElement> selectedElements) {
		// The tolerance comes from the origin, not from this editable's copy.
		double tol = ConnectionHelper.getTolerance(getOrigin());
		
		PointList points = getPoints();
		// The station's position is passed along with its points to each border test.
		PrecisionPoint loc = new PrecisionPoint(getX(), getY());
		
		for (IHangingConnection conn : hangingConnections) {
			EditableConnectableSegments seg = (EditableConnectableSegments) conn;
			// A hanging source on the border is attached to the origin. If it is off the border
			// but attached to the origin, it is detached. Ends attached elsewhere are left alone.
			if (seg.isSourceHanging()) {
				if (Utilities.polygonBorderContains(seg.getSourcePoint(), points, loc, tol)) {
					seg.setSource(getOrigin());
				} else if (((IConnection) seg.getModel()).getSource() == getOrigin()) {
					seg.setSource(null);
				}
			}
			// Target ends follow the same rule as source ends.
			if (seg.isTargetHanging()) {
				if (Utilities.polygonBorderContains(seg.getTargetPoint(), points, loc, tol)) {
					seg.setTarget(getOrigin());
				} else if (((IConnection) seg.getModel()).getTarget() == getOrigin()) {
					seg.setTarget(null);
				}
			}
		}
	}

	@Override
	public void drop(Set<OMAbstractModelElement> selectedElements) {}
	
	/**
	 * Empty until setHangingConnections is called.
	 */
	private Set<IHangingConnection> hangingConnections = Collections.emptySet();
	
	@Override
	public void setHangingConnections(Set<IHangingConnection> hangingConnections) {
		this.hangingConnections = hangingConnections;
	}
	
	@Override
	public boolean validate(Set<OMAbstractModelElement> allElements) {
		OMPointList pointList = model.getPointList();
		double[] pointsX = new double[pointList.size()];
		double[] pointsY = new double[pointList.size()];
		GPrecisionPoint point = new GPrecisionPoint();
        for (int i = 0; i < pointsX.length; ++i) {
        	// Because i stays below the list size, i % size is just i; each point is copied once
        	// into the two arrays.
        	pointList.get(point, i % pointList.size());
        	pointsX[i] = point.preciseX();
        	pointsY[i] = point.preciseY();
        }
        // The station is valid only when its outline has no self-intersections.
        return !ModelUtilities.checkSelfIntersections(pointsX, pointsY, pointsX.length);
	}

	@Override
	public Set<String> getAffectedProperties() {
		// Returns null rather than a set of property names.
		return null;
	}
}
