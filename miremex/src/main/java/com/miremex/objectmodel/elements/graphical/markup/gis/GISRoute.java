/*
 * Holds a GIS route's two ends and its bidirectional flag, and keeps each end's connection lists
 * in step with them. Changing an end takes three steps in this order: detach the route from the
 * old end, store and attach the new end, then fire the change event. The source end lists the
 * route as outgoing and the target end lists it as incoming, following the in flag passed to
 * IConnectionEnd.connect.
 */
package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.IConnectionEnd;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A route on a GIS map from a source to a target (GIS points or regions) through its points.
 */
public class GISRoute extends AbstractPointableGIS implements OMGISRoute {

	@Property("Connection Source")
	private IConnectable source;

	@Property("Connection Target")
	private IConnectable target;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Read Only")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.BIDIRECTIONAL)
	@Property("Bidirectional")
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
		// Detach from the old end before the field changes, so the route is not left listed by an
		// end it no longer uses; in is false because a source lists the route among its outgoing
		// connections.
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
		// Same order as setSource, with in set to true because a target lists the route among its
		// incoming connections.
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
