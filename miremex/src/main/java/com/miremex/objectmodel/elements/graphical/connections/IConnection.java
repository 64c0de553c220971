package com.miremex.objectmodel.elements.graphical.connections;

/**
 * A connection between two connectable elements.
 */
public interface IConnection {
	IConnectable getSource();

	void setSource(IConnectable source);

	IConnectable getTarget();

	void setTarget(IConnectable target);
}
