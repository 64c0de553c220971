package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.IConnectionEnd;

/**
 * A route on a GIS map from a source to a target (GIS points or regions) through its points.
 */
public class GISRoute extends AbstractPointableGIS implements OMGISRoute {

	private IConnectable source;

	private IConnectable target;

	private boolean bidirectional;

	public GISRoute() {
		super();
	}

	public GISRoute(String name) {
		super(name);
	}

	@Override
	public IConnectable getSource() {
		return source;
	}

	@Override
	public void setSource(IConnectable source) {
		IConnectable old = this.source;
		IConnectionEnd.connect(old, this, false, false);
		this.source = source;
		IConnectionEnd.connect(source, this, false, true);
		firePropertyChange("Connection Source", old, source);
	}

	@Override
	public IConnectable getTarget() {
		return target;
	}

	@Override
	public void setTarget(IConnectable target) {
		IConnectable old = this.target;
		IConnectionEnd.connect(old, this, true, false);
		this.target = target;
		IConnectionEnd.connect(target, this, true, true);
		firePropertyChange("Connection Target", old, target);
	}

	@Override
	public boolean isBidirectional() {
		return bidirectional;
	}

	@Override
	public void setBidirectional(boolean bidirectional) {
		boolean old = this.bidirectional;
		this.bidirectional = bidirectional;
		firePropertyChange("Bidirectional", old, bidirectional);
	}
}
