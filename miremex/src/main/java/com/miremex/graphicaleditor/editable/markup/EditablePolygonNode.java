/*
 * Wraps a polygon node that attaches hanging paths whose ends lie on its border, carries its
 * attractors along when it moves, and checks its shape. `connect` tests only hanging connections
 * that are `EditablePath`s and skips all others. `validate` first rejects an outline that crosses
 * itself. A sloped node is then judged by its slope alone. A flat node is accepted only if every
 * attractor lies inside the polygon.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.IPointablePolylineModel;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.EclipseGeometry;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.Geometry;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditablePolygonNode extends AbstractNodeEditable<PolygonNode> implements IPointablePolylineModel, IValidateable, MarkupConnectable {
	 
	private Set<IHangingConnection> hangingConnections = Collections.emptySet();
	
	public EditablePolygonNode(PolygonNode model) {
		super(model);
	}
	 
	@Override
	public void connect(Set<OMAbstractModelElement> connectedModels) {
		// The connection tolerance of the origin serves as the distance within which a path end
		// counts as lying on the border.
		double radius = ConnectionHelper.getTolerance(getOrigin());
		PointList pl = getPoints();
		PrecisionPoint centerPoint = new PrecisionPoint(getX(), getY());
		for(IHangingConnection c : hangingConnections){
			if (c instanceof EditablePath) {
				final EditablePath editablePath = (EditablePath) c;
				// Only ends still marked hanging are re-examined. An end on the border is attached
				// to this node. Otherwise it is detached, but only if it currently points here, so
				// links to other nodes stay untouched.
				if(editablePath.isSourceHanging()){
					if(Utilities.polygonBorderContains(editablePath.getSourcePoint(), pl, centerPoint, radius)){
						editablePath.setSource(getOrigin());
					} else if (((IConnection)editablePath.getModel()).getSource() == getOrigin()){
						editablePath.setSource(null);
					}
				}
				if(editablePath.isTargetHanging()){
					if(Utilities.polygonBorderContains(editablePath.getTargetPoint(), pl, centerPoint, radius)){
						editablePath.setTarget(getOrigin());
					} else if (((IConnection)editablePath.getModel()).getTarget() == getOrigin()){
						editablePath.setTarget(null);
					}
				}
			}
		}
	}

	@Override
	public void drop(Set<OMAbstractModelElement> connectedModels) {
	}

	@Override
	public void setHangingConnections(Set<IHangingConnection> c) {
		this.hangingConnections = c;
	}

	@Override
	public void setPosition(double newx, double newy) {
		// The old position must be read before `super.setPosition` changes it. Moving from (10,10)
		// to (15,12) shifts each attractor by (5,2).
		double oldx = getX(), oldy = getY();
		for (final OMAttractor a : (Collection<OMAttractor>) (Collection) model.getAttractors()) {
			a.setX(a.getX() + newx - oldx);
			a.setY(a.getY() + newy - oldy);
		}
		super.setPosition(newx, newy);
	}
	
	@Override
	public boolean validate(Set<OMAbstractModelElement> allModels) {
		PointList pl = getPoints();
		int size = pl.size();
		// The point list is copied into plain coordinate arrays, the form `checkSelfIntersections`
		// takes. Because i stays below size, `i % pl.size()` is just i.
		double[] xPointsArray = new double[size], yPointsArray = new double[size];
		PrecisionPoint p = new PrecisionPoint();
		for (int i = 0; i < size; i++) {
			pl.getPoint(p, i % pl.size());
			xPointsArray[i] = p.preciseX();
			yPointsArray[i] = p.preciseY();
		}
		if (ModelUtilities.checkSelfIntersections(xPointsArray, yPointsArray, size))
			return false;
		if (model.isSloped()) {
			return ModelUtilities.isSlopeInsideArea(model.getSlope());
		}
		else {
			for (OMAttractor a : (Collection<OMAttractor>) (Collection) getModel().getAttractors()) {
				PointList pl1 = EclipseGeometry.proxyToOMPointList(model.getPointList());
				double ax = a.getX(), ay = a.getY();
				// Attractor coordinates are absolute, so the node position is subtracted to test
				// them in the polygon's own frame, truncated to int. For example, an attractor at
				// (105.7,50) on a node at (100,40) is tested at (5,10).
				if (!Geometry.polygonContainsPoint(pl1, (int) (ax - getX()), (int) (ay - getY())))
					return false;
			}
		}
		return true;
	}

	@Override
	public Set<String> getAffectedProperties() {
		return null;
	}
	
	@Override
	public float getRotation() {
		// Rotation is the slope's Z angle, narrowed to float; `setRotation` writes it back to the
		// same angle.
		return (float)model.getSlope().getAngleZ();
	}
	
	@Override
	public void setRotation(float rotation) {
		model.getSlope().setAngleZ(rotation);
	}
}
