/*
 * Lets the user drag a handle to change the rounding radius of a point node where connections
 * meet. setHandle records the node's starting radius and position. Each update turns the handle
 * location into model coordinates and measures its distance from that position. It snaps the
 * distance unless ALT is held, caps it with getMaxRadius, rounds it and writes it to the node.
 * getMaxRadius limits the radius by the distance to a vertex on each polyline attached to the
 * node's origin. setHandle must run before update, because the base point is only set there.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.EditablePointNode;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.ui.UiStrings;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.EclipseGeometry;

import java.util.Collection;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Intersection rounding radius resize
 */
public class IntersectionResizeOperation extends AbstractHandleOperation{

	private EditablePointNode pointNode;
	/**
	 * Radius captured in setHandle, written back by rollback.
	 */
	protected double initialSize;
	/**
	 * Node position in unscaled coordinates, captured in setHandle; both the radius and the cap
	 * are measured from it, and it stays at (0,0) if pointNode is null.
	 */
	protected PrecisionPoint basePoint = new PrecisionPoint();
	/**
	 * Reused on every update instead of allocating a new point per mouse move.
	 */
	protected PrecisionPoint point = new PrecisionPoint();
	
	private String operationText;

	public IntersectionResizeOperation(EditablePointNode pointNode){
		this.pointNode = pointNode;
		// Built once here, so renaming the model during the drag does not change the operation
		// text.
		operationText = UiStrings.resizeOperationPrefix + " "
				+ pointNode.getModel().getName();
		setValidation(pointNode instanceof IValidateable);
	}
	
	/** 
	 * Calculate maximum radius
	 */
	public double getMaxRadius() {
		// With no polyline connections the cap stays at Double.MAX_VALUE and has no effect on the
		// radius.
		double maxRadius = Double.MAX_VALUE;
		PrecisionPoint offset = new PrecisionPoint();
		PrecisionPoint p1 = new PrecisionPoint();
		GPrecisionPoint gp = new GPrecisionPoint();
		for (IConnection ic : pointNode.getOrigin().getIncomingConnections()) {
			if (ic instanceof IPolylineModel) {
				IPolylineModel polyline = (IPolylineModel)ic;
				// For incoming polylines the vertex is counted back from the end of the point list
				// (a list of size 12 gives index 6); outgoing ones use a fixed index of 3 from the
				// start.
				int index = polyline.getPointList().size() - 6; //2 * 3 (for incoming)
				// The polyline's element location is added to the vertex so it lies in the same
				// space as basePoint.
				CoordinateRounder.getElementLocation((OMAbstractGraphicalElement)polyline, offset);
				EclipseGeometry.getPoint(p1, gp, polyline.getPointList(), index);
				p1.translate(offset);
				// Each polyline can only lower the cap: distances of 40 and 25 leave 25.
				maxRadius = Math.min(maxRadius, basePoint.getDistance(p1));
			}
		}
		for (IConnection ic : pointNode.getOrigin().getOutgoingConnections()) {
			if (ic instanceof IPolylineModel) {
				IPolylineModel polyline = (IPolylineModel)ic;
				int index = 3; //2 for outgoing
				CoordinateRounder.getElementLocation((OMAbstractGraphicalElement)polyline, offset);
				EclipseGeometry.getPoint(p1, gp, polyline.getPointList(), index);
				p1.translate(offset);
				maxRadius = Math.min(maxRadius, basePoint.getDistance(p1));
			}
		}
		return maxRadius;
	}
	
	@Override
	public void setHandle(AbstractHandle handle) {
		super.setHandle(handle);
		// Guard so a null node leaves initialSize at 0 and basePoint at (0,0).
		if(pointNode != null){
			initialSize = pointNode.getRadius();
			basePoint.setPreciseLocation(pointNode.getX(), pointNode.getY());
		}
	}
	
	@Override
	public void update() {
		updateEditable();
		super.update();
	}

	protected void updateEditable() {
		point.setLocation(getLocation());
		// Undoes the view zoom: at scale 2 a screen x of 100 becomes 50.
		point.performScale(1 / handle.getScale());
		
		// When the pointer is up and to the left of the base on both axes, it is clamped onto the
		// base: pointer (10,10) with base (20,30) becomes (20,30), giving radius 0.
		if (point.preciseX() < basePoint.preciseX() && point.preciseY() < basePoint.preciseY()) {
			point.setPreciseX(Math.max(point.preciseX(), basePoint.preciseX()));
			point.setPreciseY(Math.max(point.preciseY(), basePoint.preciseY()));
		}
		
		double radius = point.getDistance(basePoint);
		// Holding ALT skips snapping.
		if (!isModifier(ALT))
			radius = getSnapManager().getSnapped(radius);
		// The cap is recomputed on every update by walking all connections, then the capped value
		// is rounded.
		radius = Utilities.getRounded(Math.min(getMaxRadius(), radius));
		pointNode.setRadius(radius);
	}

	@Override
	public void rollback() {
		pointNode.setRadius(initialSize);
	}

	@Override
	public String getOperationString() {
		return operationText;
	}
	
	@Override
	public String getStatusMessage() {
		return UiStrings.resizeStatusMessage;
	}

	@Override
	public String getCoordinatesMessage() {
		// The same radius is supplied for both format arguments.
		return String.format(UiStrings.radiusFormat, pointNode.getRadius(), pointNode.getRadius());
	}
	
}
