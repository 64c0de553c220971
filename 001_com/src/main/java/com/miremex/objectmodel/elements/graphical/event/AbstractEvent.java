package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * The base of the events of an agent type.
 */
public abstract class AbstractEvent extends AbstractGraphicalElement implements OMAbstractEvent {

	@Property("Action")
	private String action;

	private boolean logging;

	public AbstractEvent() {
		super();
	}

	@Override
	public String getAction() {
		return action;
	}

	@Override
	public void setAction(String action) {
		String old = this.action;
		this.action = action;
		firePropertyChange("Action", old, action);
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
}
