package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.OMActiveObjectClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A statechart of an agent type: the elements reached from one entry point. The elements stay
 * children of the agent type; the statechart only groups them, and each element knows it.
 */
public class Statechart implements OMStatechart {

	private OMActiveObjectClass parent;

	private List<OMAbstractStateChartElement> elements = new ArrayList<>();

	public Statechart(OMActiveObjectClass parent) {
		this.parent = parent;
	}

	public OMActiveObjectClass getParent() {
		return parent;
	}

	@Override
	public void setParent(OMActiveObjectClass parent) {
		this.parent = parent;
	}

	@Override
	public Collection<OMAbstractStateChartElement> getElements() {
		return Collections.unmodifiableList(elements);
	}

	/**
	 * Takes the given elements as this statechart's and tells each of them so.
	 */
	@Override
	public void setElements(Collection<OMAbstractStateChartElement> elements) {
		for (OMAbstractStateChartElement e : this.elements) {
			if (e.getStatechart() == this) {
				e.setStatechart(null);
			}
		}
		this.elements = new ArrayList<>(elements);
		for (OMAbstractStateChartElement e : this.elements) {
			e.setStatechart(this);
		}
	}

	private <T> List<T> elementsOf(Class<T> type) {
		List<T> list = new ArrayList<>();
		for (OMAbstractStateChartElement e : elements) {
			if (type.isInstance(e)) {
				list.add(type.cast(e));
			}
		}
		return list;
	}

	/**
	 * @return the top-level entry point that starts the statechart, or {@code null}
	 */
	@Override
	public OMEntryPoint getEntryPoint() {
		for (OMEntryPoint entry : elementsOf(OMEntryPoint.class)) {
			if (entry.getParentState() == null) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * The statechart is named by its entry point.
	 */
	@Override
	public String getName() {
		OMEntryPoint entry = getEntryPoint();
		return entry == null ? null : entry.getName();
	}

	/**
	 * @return the id of the entry point, which identifies the statechart in its agent type, or -1
	 */
	@Override
	public long getGroupTypeId() {
		OMEntryPoint entry = getEntryPoint();
		return entry == null ? -1 : entry.getId();
	}

	/**
	 * @return the elements in the order they were created (by id), so generated code keeps one order
	 */
	@Override
	public Collection<OMAbstractStateChartElement> getSortedElements() {
		List<OMAbstractStateChartElement> sorted = new ArrayList<>(elements);
		sorted.sort(Comparator.comparingLong(OMAbstractStateChartElement::getId));
		return sorted;
	}

	@Override
	public Collection<OMFinalState> getFinalStates() {
		return elementsOf(OMFinalState.class);
	}

	@Override
	public Collection<OMHistoryState> getHistoryStates() {
		return elementsOf(OMHistoryState.class);
	}

	/**
	 * @return the pointers to initial states, the entry point not among them
	 */
	@Override
	public Collection<OMInitialStatePointer> getInitialStatePointers() {
		List<OMInitialStatePointer> pointers = elementsOf(OMInitialStatePointer.class);
		pointers.removeIf(p -> p instanceof OMEntryPoint);
		return pointers;
	}

	@Override
	public Collection<OMState> getStates() {
		return elementsOf(OMState.class);
	}

	@Override
	public Collection<OMTransition> getTransitions() {
		return elementsOf(OMTransition.class);
	}

	@Override
	public Collection<OMBranch> getBranches() {
		return elementsOf(OMBranch.class);
	}

	@Override
	public Collection<OMBaseState> getAllTypeStates() {
		return elementsOf(OMBaseState.class);
	}
}
