/*
 * Models a road junction as a connection end. Roads attach to it through connect, which files each
 * connection in an incoming or outgoing list, and lane connectors are kept as its ordered children
 * in an OrderedChildren store. getConnections merges both lists into distinct roads. getStopLines
 * walks those roads and keeps the stop lines whose junction is this object, so a stop line shows
 * up here only once its road is connected and its junction is set to this junction. The fake-node
 * flag is a plain property that fires a change event when set.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OrderedChildren;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.IConnectionEnd;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A junction of a road network where roads end: it holds the lane connectors that lead from the
 * lanes of one road to those of another, and knows the stop lines placed at it.
 */
public class RoadJunction extends AbstractRoadMarkup implements OMRoadJunction, IConnectionEnd {

	/**
	 * Connections that end at this junction; connect edits this list when its in flag is true.
	 */
	private final List<IConnection> incoming = new ArrayList<>();

	/**
	 * Connections that start here; connect picks this list when in is false.
	 */
	private final List<IConnection> outgoing = new ArrayList<>();

	/**
	 * Ordered lane connectors; the same list backs getChildren, getLaneConnectors and
	 * getAnimationLayerElements.
	 */
	private final OrderedChildren<OMLaneConnector> children = new OrderedChildren<>(this, OMLaneConnector.class);

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("On Forward Side")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.FAKE_NODE)
	@Property("Fake node")
	private boolean fakeNode;

	public RoadJunction() {
		super();
	}

	public RoadJunction(String name) {
		super(name);
	}

	@Override
	public boolean isFakeNode() {
		return fakeNode;
	}

	@Override
	public void setFakeNode(boolean fakeNode) {
		boolean old = this.fakeNode;
		this.fakeNode = fakeNode;
		// The event name matches the field's @Property value, and the old value is read before the
		// assignment, so listeners get both.
		firePropertyChange("Fake node", old, fakeNode);
	}

	/**
	 * Only lane connectors pass; insertBefore hands this result on to the child store.
	 */
	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		return element instanceof OMLaneConnector;
	}

	@Override
	public void addModelElement(OMAbstractModelElement element) {
		// Adding is an insert with a null anchor, so both paths share the acceptAsChild check in
		// insertBefore.
		insertBefore(element, null);
	}

	@Override
	public List<? extends OMAbstractAnimationLayerElement> getAnimationLayerElements() {
		return children.list();
	}

	@Override
	public Collection<OMLaneConnector> getChildren() {
		return children.list();
	}

	@Override
	public OMAbstractModelElement getFollowingElement(OMAbstractModelElement element) {
		return children.following(element);
	}

	@Override
	public void insertBefore(OMAbstractModelElement element, OMAbstractModelElement beforeThis) {
		children.insertBefore(element, beforeThis, acceptAsChild(element));
	}

	@Override
	public void moveBefore(OMAbstractModelElement element, OMAbstractModelElement beforeThis) {
		children.moveBefore(element, beforeThis);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		return children.remove(element);
	}

	/**
	 * Read-only view over the live list: later connect calls show through it, but callers cannot
	 * add or remove through it.
	 */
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
		// The in flag picks which list the shared IConnectionEnd.update edits; add is passed on to
		// it unchanged.
		IConnectionEnd.update(in ? incoming : outgoing, connection, add);
	}

	@Override
	public Collection<OMRoad> getConnections() {
		// Incoming roads come first, then outgoing ones. contains drops repeats, so a road that
		// both enters and leaves here is listed once, and connections that are not roads are
		// skipped. Example: incoming [A, B] and outgoing [A, C] give [A, B, C].
		List<OMRoad> roads = new ArrayList<>();
		for (IConnection connection : incoming) {
			if (connection instanceof OMRoad road && !roads.contains(road)) {
				roads.add(road);
			}
		}
		for (IConnection connection : outgoing) {
			if (connection instanceof OMRoad road && !roads.contains(road)) {
				roads.add(road);
			}
		}
		return roads;
	}

	@Override
	public List<OMLaneConnector> getLaneConnectors() {
		return children.list();
	}

	@Override
	public List<OMRoadStopline> getStopLines() {
		List<OMRoadStopline> stopLines = new ArrayList<>();
		for (OMRoad road : getConnections()) {
			for (OMRoadStopline stopLine : road.getStopLines()) {
				// Identity test: a road's stop lines that belong to the junction at its other end
				// are left out. Because getConnections lists each road once, no stop line is
				// counted twice through the same road.
				if (stopLine.getJunction() == this) {
					stopLines.add(stopLine);
				}
			}
		}
		return stopLines;
	}
}
