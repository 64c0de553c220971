package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

/**
 * A column of a view of the model database: what the view's query gives. It holds no key,
 * constraint or default of its own.
 */
public class DatabaseViewColumn extends AbstractDatabaseColumn implements OMDatabaseViewColumn {

	public DatabaseViewColumn() {
		super();
	}

	public DatabaseViewColumn(String name) {
		super(name);
	}

	@Override
	public IReference<? extends IDatabaseColumn> getForeignKey() {
		return null;
	}

	@Override
	public String getDefaultValue() {
		return null;
	}

	@Override
	public boolean isNotNull() {
		return false;
	}

	@Override
	public boolean isUnique() {
		return false;
	}

	@Override
	public boolean isAutoIncrement() {
		return false;
	}
}
