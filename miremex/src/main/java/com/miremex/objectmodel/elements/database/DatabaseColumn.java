/*
 * Keeps the settings of one database column, each in its own field. Each setter keeps the old
 * value and fires a property change under a fixed name, which matches the field's @Property value
 * where the field has one.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A column of a table of the model database: its type, key and constraint flags, default value
 * and the column its foreign key points at.
 */
public class DatabaseColumn extends AbstractDatabaseColumn implements OMDatabaseColumn {

	/**
	 * Like the other three flags, false until its setter is called.
	 */
	@Property("Auto increment")
	private boolean autoIncrement;
	@Property("Table field index")
	private boolean index;
	@Property("Not null")
	private boolean notNull;
	@Property("Unique values")
	private boolean unique;
	private String defaultValue;
	/**
	 * Refers to the column this column's foreign key points at; null until a reference is set.
	 */
	@Property("Reference to other table")
	private IReference<OMDatabaseColumn> foreignKey;

	/**
	 * A new column holds text until its type is chosen.
	 */
	public DatabaseColumn() {
		// Both constructors give the column the SQL type LONGVARCHAR, so a new column has a type
		// before any other is chosen.
		super();
		setType(new DatabaseColumnTypeSQL("LONGVARCHAR"));
	}

	public DatabaseColumn(String name) {
		// The name is passed to the superclass first, then the same default type is set as in the
		// no-argument constructor.
		super(name);
		setType(new DatabaseColumnTypeSQL("LONGVARCHAR"));
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	@Override
	public void setAutoIncrement(boolean autoIncrement) {
		boolean old = this.autoIncrement;
		this.autoIncrement = autoIncrement;
		firePropertyChange("Auto increment", old, autoIncrement);
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public void setDefaultValue(String defaultValue) {
		String old = this.defaultValue;
		this.defaultValue = defaultValue;
		firePropertyChange("Default Value", old, defaultValue);
	}

	@Override
	public IReference<OMDatabaseColumn> getForeignKey() {
		return foreignKey;
	}

	@Override
	public void setForeignKey(IReference<OMDatabaseColumn> foreignKey) {
		IReference<OMDatabaseColumn> old = this.foreignKey;
		// Only the reference held here is replaced; the column it names is not touched.
		this.foreignKey = foreignKey;
		firePropertyChange("Reference to other table", old, foreignKey);
	}

	@Override
	public boolean isIndex() {
		return index;
	}

	@Override
	public void setIndex(boolean index) {
		boolean old = this.index;
		this.index = index;
		firePropertyChange("Table field index", old, index);
	}

	public boolean isNotNull() {
		return notNull;
	}

	@Override
	public void setNotNull(boolean notNull) {
		boolean old = this.notNull;
		this.notNull = notNull;
		firePropertyChange("Not null", old, notNull);
	}

	public boolean isUnique() {
		return unique;
	}

	@Override
	public void setUnique(boolean unique) {
		boolean old = this.unique;
		this.unique = unique;
		firePropertyChange("Unique values", old, unique);
	}
}
