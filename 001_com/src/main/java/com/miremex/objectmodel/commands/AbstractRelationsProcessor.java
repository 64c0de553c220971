package com.miremex.objectmodel.commands;

/**
 * A relations processor for one kind of change.
 */
public abstract class AbstractRelationsProcessor implements k {

	protected final String propertyName;

	protected AbstractRelationsProcessor(String propertyName) {
		this.propertyName = propertyName;
	}

	@Override
	public String getPropertyName() {
		return propertyName;
	}
}
