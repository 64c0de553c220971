package com.miremex.libraries.processmodeling;

import com.miremex.engine.Point;
import com.miremex.engine.markup.INode;

/**
 * Home of a resource unit: a place in a network node, or a point when there is no node, with the
 * rotation the unit takes there (NaN: the unit keeps its own).
 */
public class HomeLocation extends Point {

	private static final long serialVersionUID = 1L;

	/** The node the home is in, or null. */
	INode node;
	double rotation;
	double verticalRotation;

	HomeLocation() {
	}

	HomeLocation(INode node, double x, double y, double z) {
		super(x, y, z);
		this.node = node;
	}

	/** Makes the home the point (x, y, z), out of any node. */
	@Override
	public Point setLocation(double x, double y, double z) {
		node = null;
		return super.setLocation(x, y, z);
	}
}
