/*
 * Base editable for connection elements whose two ends attach to connectable nodes. The polyline's
 * points are stored relative to the element's x and y; the first point is the source end and the
 * last is the target end, and the end methods convert between these and absolute editor
 * coordinates. A hanging flag marks a connection whose ends may be reattached during an edit; an
 * end counts as hanging only when the origin element has no node at that end. connectSource and
 * connectTarget attach a free end to a node found under a point, and drop detaches ends from nodes
 * outside the ignored set.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public abstract class EditableConnection<T extends OMAbstractGraphicalElement & IConnection> extends
		AbstractOriginableEditable<T> implements Connection,
		IHangingConnection, INormalizable, IOriginable, IPointable, IValidateable {

	/**
	 * Scratch point reused by the setters and connect methods; its content matters only within a
	 * single call.
	 */
	private Point tempPoint = new Point();
	private boolean hanging = false;

	public EditableConnection(T link) {
		super(link);
	}

	public IConnectable getSource() {
		return ((IConnection) model).getSource();
	}

	public void setSource(IConnectable connectable) {
		// Calls the model setter only when the node differs by Utilities.equals, so setting the
		// same source again changes nothing.
		if (!Utilities.equals(connectable, ((IConnection) getModel()).getSource()))
			((IConnection) getModel()).setSource(connectable);
	}
   
	public IConnectable getTarget() {
		return ((IConnection) model).getTarget();
	}

	public void setTarget(IConnectable connectable) {
		if (!Utilities.equals(connectable, ((IConnection) getModel()).getTarget()))
			((IConnection) getModel()).setTarget(connectable);
	}
	
	public boolean isSourceConnected() {
		if (((IConnection) model).getSource() != null) return true;
		return false;
	}

	public boolean isSourceHanging() {
		// Tests the origin element's source, not the edited model's, so an end attached in the
		// model during an edit still counts as hanging.
		if (isHanging() && ((IConnection)getOrigin()).getSource() == null) return true;
		return false;
	}

	public boolean isTargetConnected() {
		if (((IConnection) model).getTarget() != null) return true;
		return false;
	}

	public boolean isTargetHanging() {
		if (isHanging() && ((IConnection)getOrigin()).getTarget() == null) return true;
		return false;
	}
	
	public boolean isHanging() {
		return hanging;
	}

	public void setHanging(boolean value) {
		hanging = value;
	}

	public PrecisionPoint getSourcePoint() {
		// Point 0 is stored relative to the element; adding x and y makes it absolute, e.g. point
		// (5, 0) on an element at (100, 40) gives (105, 40).
		PrecisionPoint pos = new PrecisionPoint(getPoint(0));
		pos.translate(getX(), getY());
		return pos;
	}

	public void setSourcePoint(Point point) {
		IConnectable node = null;

		// The node lookup runs only when the source end is attached.
		if (((IConnection) getModel()).getSource() != null) {
			node = ConnectionHelper.findConnectableTarget(point, this,
					Collections.<OMAbstractModelElement> emptySet());
		}
		
		// If the point still falls on the current source node, the end stays attached and the
		// points are not touched.
		if (node != null && ((IConnection) getModel()).getSource().equals(node)) {
			return;
		}
		((IConnection) getModel()).setSource(null);
		PointList points = getPoints();
		tempPoint.setLocation(point);
		tempPoint.translate(-this.getX(), -this.getY());
		points.setPoint(tempPoint, 0);
		setPoints(points);
	}

	public PrecisionPoint getTargetPoint() {
		// The target end is the last point of the polyline, made absolute in the same way as the
		// source point.
		PrecisionPoint pos = new PrecisionPoint(getPoint(getPointsCount() - 1));
		pos.translate(getX(), getY());
		return pos;
	}

	public void setTargetPoint(Point point) {
		IConnectable node = null;

		if (((IConnection) getModel()).getTarget() != null) {
			node = ConnectionHelper.findConnectableTarget(point, this,
					Collections.<OMAbstractModelElement> emptySet());
		}

		if (node != null
				&& ((IConnection) getModel()).getTarget().equals(node)) {
			return;
		}
		// Mirrors setSourcePoint on the last point; detaching goes through setTarget, which skips
		// the model call when the target is already null.
		setTarget(null);
		PointList points = getPoints();
		tempPoint.setLocation(point);
		tempPoint.translate(-this.getX(), -this.getY());
		points.setPoint(tempPoint, points.size() - 1);
		setPoints(points);
	}

	public void connectSource(Point point, Set<OMAbstractModelElement> ignoredElements) {
		// Only a free source end is attached; an end already on a node is left as it is.
		if (((IConnection) model).getSource() == null) {
			IConnectable node = ConnectionHelper.findConnectableTarget(point, this,	ignoredElements);
			if (node != null) {
				tempPoint.setLocation(point);
				// The absolute point is passed with the found node to findConnectablePoint, and
				// the result is then made relative to the element.
				ConnectionHelper.findConnectablePoint(node, tempPoint);
				tempPoint.translate(-getX(), -getY());
				PointList points = getPoints();
				// Points are written back only when the first point actually changes.
				if (!tempPoint.equals(points.getFirstPoint())) {
					points.setPoint(tempPoint, 0);
					setPoints(points);
				}
				((IConnection) model).setSource(node);
			}
		}
	}

	/**
	 * Mirrors connectSource for the target end, using the last point of the polyline.
	 */
	public void connectTarget(Point point, Set<OMAbstractModelElement> ignoredElements) {
		if (((IConnection) model).getTarget() == null) {
			IConnectable node = ConnectionHelper.findConnectableTarget(point, this,	ignoredElements);
			if (node != null) {
				tempPoint.setLocation(point);
				ConnectionHelper.findConnectablePoint(node, tempPoint);
				tempPoint.translate(-getX(), -getY());
				PointList points = getPoints();
				if (!tempPoint.equals(points.getLastPoint())) {
					points.setPoint(tempPoint, points.size() - 1);
					setPoints(points);
				}
				((IConnection) model).setTarget(node);
			}
		}
	}
	
	@Override
	public void drop(Set<OMAbstractModelElement> ignoredElements) {
		// Each end is detached unless its node is in ignoredElements, so ends on ignored nodes
		// keep their node.
		if (((IConnection)model).getSource() != null && !ignoredElements.contains(((IConnection)model).getSource()))
			((IConnection)model).setSource(null);
		if (((IConnection)model).getTarget() != null && !ignoredElements.contains(((IConnection)model).getTarget()))
			((IConnection)model).setTarget(null);
	}

}
