package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.references.IClassReferencable;

/**
 * The entry point of a statechart: it names the statechart and points to the state it starts in.
 */
public class EntryPoint extends InitialStatePointer implements OMEntryPoint {

	private boolean logging;

	public EntryPoint() {
		super();
	}

	public EntryPoint(String name) {
		super(name);
	}

	@Override
	public boolean isLogging() {
		return logging;
	}

	@Override
	public void setLogging(boolean logging) {
		boolean old = this.logging;
		this.logging = logging;
		firePropertyChange("Logging", old, logging);
	}

	/**
	 * @return the agent type (or other class) whose member the statechart is
	 */
	@Override
	public IClassReferencable getClassReferencableParent() {
		return findUp(IClassReferencable.class);
	}
}
