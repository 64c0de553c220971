package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A connection of a flow variable with a stock in a system dynamics diagram of an earlier version:
 * direct when the flow fills the stock, else it drains it. Reading such a model turns the flow
 * variable and its connections into a {@link Flow}.
 */
public class FlowStockDependenceConnection extends AbstractGraphicalElement implements IConnection {

	private IConnectable source;

	private IConnectable target;

	private boolean direct;

	private double height;

	private Integer color;

	public FlowStockDependenceConnection() {
		super();
	}

	public FlowStockDependenceConnection(IConnectable source, IConnectable target, boolean direct) {
		super();
		this.source = source;
		this.target = target;
		this.direct = direct;
	}

	@Override
	public IConnectable getSource() {
		return source;
	}

	@Override
	public void setSource(IConnectable source) {
		IConnectable old = this.source;
		this.source = source;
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
		firePropertyChange("Connection Target", old, target);
	}

	/**
	 * @return whether the flow (the source) fills the stock (the target)
	 */
	public boolean isDirect() {
		return direct;
	}

	public void setDirect(boolean direct) {
		boolean old = this.direct;
		this.direct = direct;
		firePropertyChange("Direct", old, direct);
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		double old = this.height;
		this.height = height;
		firePropertyChange("Height", old, height);
	}

	public Integer getColor() {
		return color;
	}

	public void setColor(Integer color) {
		Integer old = this.color;
		this.color = color;
		firePropertyChange("Color", old, color);
	}
}
