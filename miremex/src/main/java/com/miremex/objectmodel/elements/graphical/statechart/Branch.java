package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * A statechart's branch (a decision between its outgoing transitions): its action runs when it is reached.
 */
public class Branch extends BaseState implements OMBranch {

	public Branch() {
		super();
	}

	public Branch(String name) {
		super(name);
	}
}
