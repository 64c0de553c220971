package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.metadata.annotation.Property;

import java.util.Collection;
import java.util.Collections;

/**
 * The base of the columns of the database's tables and views: a named column of a type, an item
 * of its table or view.
 */
public abstract class AbstractDatabaseColumn extends AbstractModelElement implements OMAbstractDatabaseColumn {

	@Property("DATABASE_COLUMN_TYPE")
	private IDatabaseColumnType type;

	protected AbstractDatabaseColumn() {
		super();
	}

	protected AbstractDatabaseColumn(String name) {
		super(name);
	}

	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		return Collections.emptyList();
	}

	/**
	 * The table or view that holds the column, or null outside one.
	 */
	@Override
	public IClassReferencable getClassReferencableParent() {
		return getParent() instanceof IClassReferencable parent ? parent : null;
	}

	@Override
	public IDatabaseColumnType getType() {
		return type;
	}

	@Override
	public void setType(IDatabaseColumnType type_) {
		IDatabaseColumnType old = this.type;
		this.type = type_;
		firePropertyChange("DATABASE_COLUMN_TYPE", old, type_);
	}
}
