package com.miremex.graphicaleditor.editable.model.statechart;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.INormalizablePolylineModel;
import com.miremex.graphicaleditor.editable.IPointablePolylineModel;
import com.miremex.graphicaleditor.helpers.StateChartHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.statechart.OMInitialStatePointer;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Editable of a statechart's initial state pointer: a polyline from the pointer's position whose
 * last point is at the state it points to. Only that end is attached; the start is never
 * connected.
 */
public class EditableStatePointer extends AbstractStateChartEditable<OMInitialStatePointer>
		implements EditableStateConnection, INormalizablePolylineModel, IPointablePolylineModel {

	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y", "pointlist changed");

	/** Scratch points of the connect methods; their values mean nothing between calls. */
	protected PrecisionPoint tempPoint = new PrecisionPoint();
	protected PrecisionPoint tempPoint2 = new PrecisionPoint();

	private boolean hanging = false;

	public EditableStatePointer(OMInitialStatePointer model) {
		super(model);
	}

	/** Whether the feedback draws the points while they are edited (copies that follow others don't). */
	public boolean arePointsChanging() {
		return true;
	}

	@Override
	public IConnectable getSource() {
		return null;
	}

	/** A pointer starts at no state, so it keeps no source. */
	@Override
	public void setSource(IConnectable connectable) {
	}

	@Override
	public IConnectable getTarget() {
		return model.getTarget();
	}

	public void setTarget(IConnectable connectable) {
		if (!Utilities.equals(connectable, model.getTarget()))
			model.setTarget(connectable);
	}

	@Override
	public boolean isSourceConnected() {
		return false;
	}

	@Override
	public boolean isTargetConnected() {
		return model.getTarget() != null;
	}

	@Override
	public boolean isHanging() {
		return hanging;
	}

	@Override
	public void setHanging(boolean on) {
		hanging = on;
	}

	@Override
	public boolean isSourceHanging() {
		return false;
	}

	@Override
	public boolean isTargetHanging() {
		return isHanging() && getOrigin().getTarget() == null;
	}

	/** The pointer's position: its start. */
	@Override
	public Point getSourcePoint() {
		PrecisionPoint p = new PrecisionPoint(getPoint(0));
		p.translate(getX(), getY());
		return p;
	}

	@Override
	public Point getTargetPoint() {
		PrecisionPoint p = new PrecisionPoint(getPoint(getPointsCount() - 1));
		p.translate(getX(), getY());
		return p;
	}

	/** The start follows the pointer's position, so this moves the first point only. */
	@Override
	public void setSourcePoint(Point point) {
		PointList points = getPoints();
		tempPoint.setPreciseLocation(point.preciseX() - getX(), point.preciseY() - getY());
		points.setPoint(tempPoint, 0);
		setPoints(points);
	}

	/**
	 * Moves the end to the absolute point. If it still lies on the state it points to, nothing
	 * changes; else the end is set free and moved.
	 */
	@Override
	public void setTargetPoint(Point point) {
		IConnectable attached = model.getTarget();
		if (attached != null && attached.equals(StateChartHelper.findConnectableTarget(point, this, Collections.<OMAbstractModelElement> emptySet()))) {
			return;
		}
		setTarget(null);
		PointList points = getPoints();
		tempPoint.setPreciseLocation(point.preciseX() - getX(), point.preciseY() - getY());
		points.setPoint(tempPoint, points.size() - 1);
		setPoints(points);
	}

	@Override
	public void connectSource(Point point, Set<OMAbstractModelElement> ignoredElements) {
	}

	/**
	 * Attaches the end to the state under the point, placing it on the state's outline on the
	 * side of the neighbouring point.
	 */
	@Override
	public void connectTarget(Point point, Set<OMAbstractModelElement> ignoredElements) {
		if (model.getTarget() != null) {
			return;
		}
		IConnectable node = StateChartHelper.findConnectableTarget(point, this, ignoredElements);
		if (node == null) {
			return;
		}
		int last = getPointsCount() - 1;
		tempPoint.setPreciseLocation(point.preciseX(), point.preciseY());
		tempPoint2.setLocation(getPoint(last - 1));
		tempPoint2.translate(getX(), getY());
		StateChartHelper.findConnectablePoint(node, tempPoint, tempPoint2);
		tempPoint.translate(-getX(), -getY());
		PointList points = getPoints();
		if (!tempPoint.equals(points.getPoint(last))) {
			points.setPoint(tempPoint, last);
			setPoints(points);
		}
		model.setTarget(node);
	}

	/** Sets the end free when its state is not among the given elements. */
	@Override
	public void drop(Set<OMAbstractModelElement> elements) {
		if (model.getTarget() != null && !elements.contains(model.getTarget()))
			model.setTarget(null);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
}
