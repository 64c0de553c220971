package com.miremex.graphicaleditor.editable.model.statechart;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.INormalizablePolylineModel;
import com.miremex.graphicaleditor.editable.IPointablePolylineModel;
import com.miremex.graphicaleditor.helpers.StateChartHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Editable of a transition: a polyline relative to the transition's position, its first point at
 * the source and its last at the target. An end moved off the element it was attached to is set
 * free; a free end dropped on a state is attached to it, on that state's outline.
 */
public class EditableTransition extends AbstractStateChartEditable<OMTransition>
		implements EditableStateConnection, INormalizablePolylineModel, IPointablePolylineModel {

	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y", "pointlist changed", "Icon Offset");

	/** Scratch points of the connect methods; their values mean nothing between calls. */
	protected PrecisionPoint tempPoint = new PrecisionPoint();
	protected PrecisionPoint tempPoint2 = new PrecisionPoint();

	private boolean hanging = false;

	public EditableTransition(OMTransition model) {
		super(model);
	}

	/** Whether the feedback draws the points while they are edited (copies that follow others don't). */
	public boolean arePointsChanging() {
		return true;
	}

	public double getIconOffset() {
		return model.getIconOffset();
	}

	public void setIconOffset(double offset) {
		model.setIconOffset(offset);
	}

	@Override
	public IConnectable getSource() {
		return model.getSource();
	}

	@Override
	public IConnectable getTarget() {
		return model.getTarget();
	}

	public void setSource(IConnectable connectable) {
		if (!Utilities.equals(connectable, model.getSource()))
			model.setSource(connectable);
	}

	public void setTarget(IConnectable connectable) {
		if (!Utilities.equals(connectable, model.getTarget()))
			model.setTarget(connectable);
	}

	@Override
	public boolean isSourceConnected() {
		return model.getSource() != null;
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

	/** In hanging mode, an end that the origin has free. */
	@Override
	public boolean isSourceHanging() {
		return isHanging() && getOrigin().getSource() == null;
	}

	@Override
	public boolean isTargetHanging() {
		return isHanging() && getOrigin().getTarget() == null;
	}

	/** The first point, in the editor's coordinates. */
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

	@Override
	public void setSourcePoint(Point point) {
		moveEnd(point, 0);
	}

	@Override
	public void setTargetPoint(Point point) {
		moveEnd(point, getPointsCount() - 1);
	}

	/**
	 * Moves an end to the absolute point. If it still lies on the element it is attached to,
	 * nothing changes; else the end is set free and moved.
	 */
	private void moveEnd(Point point, int index) {
		boolean source = index == 0;
		IConnectable attached = source ? model.getSource() : model.getTarget();
		if (attached != null && attached.equals(StateChartHelper.findConnectableTarget(point, this, Collections.<OMAbstractModelElement> emptySet()))) {
			return;
		}
		if (source) {
			setSource(null);
		} else {
			setTarget(null);
		}
		PointList points = getPoints();
		tempPoint.setPreciseLocation(point.preciseX() - getX(), point.preciseY() - getY());
		points.setPoint(tempPoint, index);
		setPoints(points);
	}

	@Override
	public void connectSource(Point point, Set<OMAbstractModelElement> ignoredElements) {
		if (model.getSource() == null) {
			connectEnd(point, ignoredElements, 0, 1);
		}
	}

	@Override
	public void connectTarget(Point point, Set<OMAbstractModelElement> ignoredElements) {
		if (model.getTarget() == null) {
			int last = getPointsCount() - 1;
			connectEnd(point, ignoredElements, last, last - 1);
		}
	}

	/**
	 * Attaches the end to the statechart element under the point, placing it on that element's
	 * outline on the side of the neighbouring point.
	 */
	private void connectEnd(Point point, Set<OMAbstractModelElement> ignoredElements, int index, int neighbour) {
		IConnectable node = StateChartHelper.findConnectableTarget(point, this, ignoredElements);
		if (node == null) {
			return;
		}
		tempPoint.setPreciseLocation(point.preciseX(), point.preciseY());
		tempPoint2.setLocation(getPoint(neighbour));
		tempPoint2.translate(getX(), getY());
		StateChartHelper.findConnectablePoint(node, tempPoint, tempPoint2);
		tempPoint.translate(-getX(), -getY());
		PointList points = getPoints();
		if (!tempPoint.equals(points.getPoint(index))) {
			points.setPoint(tempPoint, index);
			setPoints(points);
		}
		if (index == 0) {
			model.setSource(node);
		} else {
			model.setTarget(node);
		}
	}

	/** Sets free each end whose element is not among the given ones. */
	@Override
	public void drop(Set<OMAbstractModelElement> elements) {
		if (model.getSource() != null && !elements.contains(model.getSource()))
			model.setSource(null);
		if (model.getTarget() != null && !elements.contains(model.getTarget()))
			model.setTarget(null);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
}
