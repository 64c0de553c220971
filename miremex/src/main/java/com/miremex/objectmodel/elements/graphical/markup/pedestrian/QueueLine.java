/*
 * Defines a queue path of 2D points with an exceeded-queue policy, a control-points flag, a fixed
 * line width of 1 and a default two-point straight segment.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A queue line: a polyline (points relative to (x, y)) along which pedestrians queue for a service.
 */
public class QueueLine extends AbstractQueuePath<OMPoint2D> implements OMQueueLine {

	/**
	 * Defaults to extending the queue into free space.
	 */
	private ExceededQueuePolicyEnum exceededQueuePolicy = ExceededQueuePolicyEnum.EXTEND_QUEUE_TO_THE_FREE_SPACE;

	@Property("Conrol Points")
	private boolean controlPoints;

	{
		// The initializer runs after the superclass constructor in both constructors, so every new
		// line starts with points (0, 0) and (50, 0), read as x, y pairs: one straight 50-unit
		// segment.
		setPointList(new GPrecisionPointList<>(new double[] { 0, 0, 50, 0 }));
	}

	public QueueLine() {
		super();
	}

	public QueueLine(String name) {
		super(name);
	}

	@Override
	public ExceededQueuePolicyEnum getExceededQueuePolicy() {
		return exceededQueuePolicy;
	}

	@Override
	public void setExceededQueuePolicy(ExceededQueuePolicyEnum exceededQueuePolicy) {
		ExceededQueuePolicyEnum old = this.exceededQueuePolicy;
		this.exceededQueuePolicy = exceededQueuePolicy;
		firePropertyChange("Exceeded Queue Policy", old, exceededQueuePolicy);
	}

	@Override
	public boolean isControlPoints() {
		return controlPoints;
	}

	@Override
	public void setControlPoints(boolean controlPoints) {
		boolean old = this.controlPoints;
		this.controlPoints = controlPoints;
		// Fires under "Conrol Points", the same string as the field's @Property.
		firePropertyChange("Conrol Points", old, controlPoints);
	}

	@Override
	public float getLineWidth() {
		// A constant, so the line width cannot be changed per instance.
		return 1;
	}
}
