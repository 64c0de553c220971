package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

/**
 * A column of a database table or view.
 */
public interface IDatabaseColumn extends IDatabaseElement {
	String getName();

	/**
	 * @return the reference to the column this one points at, or {@code null} if it is no foreign key
	 */
	IReference<? extends IDatabaseColumn> getForeignKey();

	/**
	 * @return the SQL default of the column, or {@code null}
	 */
	String getDefaultValue();

	boolean isNotNull();

	boolean isUnique();

	boolean isAutoIncrement();
}
