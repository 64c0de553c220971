package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * A statechart's final state: its action runs when it is reached.
 */
public class FinalState extends BaseState implements OMFinalState {

	public FinalState() {
		super();
	}

	public FinalState(String name) {
		super(name);
	}
}
