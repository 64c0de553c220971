/*
 * Holds a closed polygon area's point list and the connections that end at it. setPointList swaps
 * the whole list and fires a change event, and connect sends each registration to the incoming or
 * outgoing list through IConnectionEnd.update.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.metadata.annotation.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An area of space markup drawn as a polygon: its points relative to (x, y); paths and other
 * connections end at it.
 */
public abstract class AbstractPolygonMarkup extends AbstractAreaMarkup implements OMAbstractPolygonMarkup, IConnectionEnd {

	/**
	 * Changed only through connect; callers see it through a read-only view that still reflects
	 * later changes.
	 */
	private final List<IConnection> incoming = new ArrayList<>();

	private final List<IConnection> outgoing = new ArrayList<>();

	/**
	 * The event fired by setPointList uses this same name, and a new list replaces the object
	 * rather than editing its points.
	 */
	@Property("pointlist changed")
	private OMPointList<OMPoint2D> pointList = new GPrecisionPointList<>(new double[] { 0, 0, 50, 0, 50, 50, 0, 50 });

	public AbstractPolygonMarkup() {
		super();
	}

	public AbstractPolygonMarkup(String name) {
		super(name);
	}

	@Override
	public OMPointList<OMPoint2D> getPointList() {
		return pointList;
	}

	@Override
	public void setPointList(OMPointList<OMPoint2D> pointList) {
		OMPointList<OMPoint2D> old = this.pointList;
		this.pointList = pointList;
		firePropertyChange("pointlist changed", old, pointList);
	}

	@Override
	public boolean isClosed() {
		// Fixed to true; there is no field or setter that can make this markup open.
		return true;
	}

	@Override
	public Collection<IConnection> getIncomingConnections() {
		return Collections.unmodifiableList(incoming);
	}

	@Override
	public Collection<IConnection> getOutgoingConnections() {
		return Collections.unmodifiableList(outgoing);
	}

	@Override
	public void connect(IConnection connection, boolean in, boolean add) {
		// A connection that ends here as its target comes with in true and goes to incoming.
		// Re-adding one already listed leaves a single copy, since update removes before it adds.
		IConnectionEnd.update(in ? incoming : outgoing, connection, add);
	}
}
