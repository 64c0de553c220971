package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.references.OMItemReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps the structure of the statecharts of an agent type: which state encloses each statechart
 * element (its parent state, found by where the element lies in the diagram) and which elements an
 * entry point reaches. The flags tell what a change asks to rebuild.
 */
public abstract class AbstractStateChartManager {

	protected final OMActiveObjectClass aoc;

	protected boolean relationsUpdateRequired;

	protected boolean statechartsUpdateRequired;

	protected AbstractStateChartManager(OMActiveObjectClass aoc) {
		this.aoc = aoc;
	}

	/**
	 * Makes the innermost state that encloses the element its parent state: for a state, the one
	 * its whole rectangle lies in; for any other element, the one its position (x, y) lies in.
	 */
	protected void findAndSetParentState(OMAbstractStateChartElement element) {
		OMState parent = null;
		double parentArea = Double.MAX_VALUE;
		for (OMAbstractStateChartElement candidate : aoc.getStateChartElements()) {
			if (candidate != element && candidate instanceof OMState state && encloses(state, element)) {
				double area = state.getWidth() * state.getHeight();
				if (area < parentArea) {
					parent = state;
					parentArea = area;
				}
			}
		}
		OMState old = element.getParentState();
		if (old != parent) {
			if (old != null) {
				removeChildElement(old, element);
			}
			element.setParentState(parent);
			if (parent instanceof State state) {
				state.addChildElement(element);
			}
		}
	}

	private static boolean encloses(OMState state, OMAbstractStateChartElement element) {
		double left = state.getX(), top = state.getY(), right = left + state.getWidth(), bottom = top + state.getHeight();
		if (element instanceof OMState inner) {
			// of two states with the same box neither encloses the other
			return inner.getWidth() * inner.getHeight() < state.getWidth() * state.getHeight() && inner.getX() >= left
					&& inner.getY() >= top && inner.getX() + inner.getWidth() <= right && inner.getY() + inner.getHeight() <= bottom;
		}
		return element.getX() >= left && element.getY() >= top && element.getX() <= right && element.getY() <= bottom;
	}

	/**
	 * The element no longer lies in the state.
	 */
	protected void removeChildElement(OMState state, OMAbstractStateChartElement element) {
		List<OMAbstractStateChartElement> children = new ArrayList<>(state.getChildElements());
		if (children.remove(element)) {
			state.setChildElements(children);
		}
		if (element.getParentState() == state) {
			element.setParentState(null);
		}
	}

	/**
	 * Finds the parent state of every statechart element anew.
	 */
	protected void updateRelations() {
		Collection<OMAbstractStateChartElement> elements = aoc.getStateChartElements();
		for (OMAbstractStateChartElement element : elements) {
			if (element instanceof OMState state) {
				state.setChildElements(new ArrayList<>());
			}
			element.setParentState(null);
		}
		for (OMAbstractStateChartElement element : elements) {
			findAndSetParentState(element);
		}
	}

	/**
	 * A removed state's connections are forgotten at their other ends.
	 */
	protected void removeConnectionsOfState(OMBaseState state) {
		for (IConnection connection : new ArrayList<>(state.getIncomingConnections())) {
			if (connection.getSource() instanceof BaseState source && source != state) {
				source.removeOutgoingConnection(connection);
			}
		}
		for (IConnection connection : new ArrayList<>(state.getOutgoingConnections())) {
			if (connection.getTarget() instanceof BaseState target && target != state) {
				target.removeIncomingConnection(connection);
			}
		}
	}

	/**
	 * Adds to the collection what the element leads to: a connection (transition, pointer, entry
	 * point) leads to its target, a state to its outgoing transitions and to the elements it
	 * encloses. The entry point itself is added once it leads anywhere.
	 */
	protected void collectChildElements(Collection<OMAbstractStateChartElement> children, OMEntryPoint entry,
			OMAbstractStateChartElement element) {
		if (element instanceof IConnection connection) {
			if (connection.getTarget() instanceof OMAbstractStateChartElement target) {
				children.add(entry);
				if (children.add(target)) {
					collectChildElements(children, entry, target);
				}
			}
		}
		if (element instanceof IConnectable connectable) {
			for (IConnection connection : connectable.getOutgoingConnections()) {
				if (connection instanceof OMAbstractStateChartElement next && children.add(next)) {
					collectChildElements(children, entry, next);
				}
			}
		}
		if (element instanceof OMState state) {
			for (OMAbstractStateChartElement child : state.getChildElements()) {
				if (children.add(child)) {
					collectChildElements(children, entry, child);
				}
			}
		}
	}

	/**
	 * The agent links of the agent type keep only the references to entry points that still start
	 * a statechart; a reference that does not resolve is kept as it is.
	 */
	protected void updateStatechartRefs(List<OMStatechart> statecharts) {
		List<OMEntryPoint> entries = new ArrayList<>();
		for (OMStatechart statechart : statecharts) {
			entries.add(statechart.getEntryPoint());
		}
		for (OMAbstractModelElement child : aoc.getChildren()) {
			if (child instanceof OMAgentLink link && link.getStatechartRefs() != null) {
				List<OMItemReference<OMEntryPoint>> refs = new ArrayList<>();
				for (OMItemReference<OMEntryPoint> ref : link.getStatechartRefs()) {
					if (ref.getElement() == null || entries.contains(ref.getElement())) {
						refs.add(ref);
					}
				}
				if (refs.size() != link.getStatechartRefs().size()) {
					link.setStatechartRefs(refs);
				}
			}
		}
	}
}
