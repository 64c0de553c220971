package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * The base of the statechart elements: each lies in a parent state (or at the top level) and
 * belongs to the statechart that its entry point starts.
 */
public abstract class AbstractStateChartElement extends AbstractGraphicalElement implements OMAbstractStateChartElement {

	private OMState parentState;

	private transient OMStatechart statechart;

	public AbstractStateChartElement() {
		super();
	}

	public AbstractStateChartElement(String name) {
		super(name);
	}

	@Override
	public OMState getParentState() {
		return parentState;
	}

	@Override
	public void setParentState(OMState parentState) {
		OMState old = this.parentState;
		this.parentState = parentState;
		firePropertyChange("Parent State", old, parentState);
	}

	@Override
	@Deprecated
	public String getParentStateName() {
		return parentState == null ? "" : parentState.getName();
	}

	@Override
	public OMStatechart getStatechart() {
		return statechart;
	}

	@Override
	public void setStatechart(OMStatechart statechart) {
		this.statechart = statechart;
	}
}
