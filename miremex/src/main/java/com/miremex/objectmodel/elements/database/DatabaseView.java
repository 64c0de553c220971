package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A view of the model's database: the query that defines it, whether that query is invalid, and
 * the columns it yields.
 */
public class DatabaseView extends AbstractDatabaseTable<OMDatabaseViewColumn> implements OMDatabaseView {

	@Property("Database View Definition")
	private String definition = "";
	private boolean invalid;

	public DatabaseView() {
		super(OMDatabaseViewColumn.class);
	}

	public DatabaseView(String name) {
		super(OMDatabaseViewColumn.class, name);
	}

	@Override
	public String getDefinition() {
		return definition;
	}

	@Override
	public void setDefinition(String definition) {
		String old = this.definition;
		this.definition = definition;
		firePropertyChange("Database View Definition", old, definition);
	}

	@Override
	public boolean isInvalid() {
		return invalid;
	}

	@Override
	public void setInvalid(boolean invalid) {
		boolean old = this.invalid;
		this.invalid = invalid;
		firePropertyChange("Invalid", old, invalid);
	}
}
