package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.metadata.annotation.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * An event type of which any number of instances are scheduled at run time, each with its arguments.
 */
public class DynamicEvent extends AbstractEvent implements OMDynamicEvent {

	@Property("Parameters")
	private List<OMMethodArgument> arguments = new ArrayList<>();

	public DynamicEvent() {
		super();
	}

	@Override
	public List<OMMethodArgument> getArguments() {
		return arguments;
	}

	@Override
	public void setArguments(List<OMMethodArgument> arguments) {
		List<OMMethodArgument> old = this.arguments;
		this.arguments = arguments;
		firePropertyChange("Parameters", old, arguments);
	}
}
