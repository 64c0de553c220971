package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A dependency of one variable on another in a system dynamics diagram of an earlier version: an arc
 * of its height with a polarity; reading such a model turns it into a {@link Link}.
 */
public class PlainDependenceConnection extends AbstractGraphicalElement implements IConnection {

	private IConnectable source;

	private IConnectable target;

	private int polarity;

	private double height;

	private Integer color;

	public PlainDependenceConnection() {
		super();
	}

	public static PlainDependenceConnection createInstance(IConnectable source, IConnectable target) {
		PlainDependenceConnection connection = new PlainDependenceConnection();
		connection.setSource(source);
		connection.setTarget(target);
		return connection;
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
	 * @return 1 for "+", -1 for "-", 0 for none
	 */
	public int getPolarity() {
		return polarity;
	}

	public void setPolarity(int polarity) {
		int old = this.polarity;
		this.polarity = polarity;
		firePropertyChange("Polarity", old, polarity);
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
