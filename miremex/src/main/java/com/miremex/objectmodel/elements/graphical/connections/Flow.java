package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.variables.AbstractFormulaVariable;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A flow of system dynamics: a variable that moves its value from a source stock to a target stock,
 * drawn as a polyline with a valve.
 */
public class Flow extends AbstractFormulaVariable implements OMFlow {

	/** From the source to the target through the valve, which is a point between two others. */
	@Property("pointlist changed")
	private OMPointList<OMPoint> pointList = new GPointList<>(new int[] { 0, 0, 50, 0, 100, 0 });

	@Property("Connection Source")
	private IConnectable source;

	@Property("Connection Target")
	private IConnectable target;

	private int valveIndex = 1;

	private double valvePosition;

	public Flow() {
		super();
	}

	/**
	 * @return a new flow from the source to the target; either end may be {@code null} (a cloud)
	 */
	public static Flow createInstance(IConnectable source, IConnectable target) {
		Flow flow = new Flow();
		flow.setSource(source);
		flow.setTarget(target);
		return flow;
	}

	@Override
	public OMPointList<OMPoint> getPointList() {
		return pointList;
	}

	@Override
	public void setPointList(OMPointList<OMPoint> pointList) {
		OMPointList<OMPoint> old = this.pointList;
		this.pointList = pointList;
		firePropertyChange("pointlist changed", old, pointList);
	}

	@Override
	public IConnectable getSource() {
		return source;
	}

	@Override
	public void setSource(IConnectable source) {
		IConnectable old = this.source;
		this.source = source;
		ConnectionEnds.move(this, old, source, false);
		firePropertyChange("Connection Source", old, source);
	}

	@Override
	public IConnectable getTarget() {
		return target;
	}

	@Override
	public void setTarget(IConnectable target) {
		IConnectable old = this.target;
		this.target = target;
		ConnectionEnds.move(this, old, target, true);
		firePropertyChange("Connection Target", old, target);
	}

	@Override
	public int getValveIndex() {
		return valveIndex;
	}

	@Override
	public void setValveIndex(int valveIndex) {
		int old = this.valveIndex;
		this.valveIndex = valveIndex;
		firePropertyChange("Valve Index", old, valveIndex);
	}

	@Override
	public double getValvePosition() {
		return valvePosition;
	}

	@Override
	public void setValvePosition(double valvePosition) {
		double old = this.valvePosition;
		this.valvePosition = valvePosition;
		firePropertyChange("Valve Position", old, valvePosition);
	}
}
