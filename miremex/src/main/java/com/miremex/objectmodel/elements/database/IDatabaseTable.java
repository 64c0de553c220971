package com.miremex.objectmodel.elements.database;

import java.util.List;

/**
 * A table or a view of the model database, with its columns.
 *
 * @param <C> the type of its columns
 */
public interface IDatabaseTable<C extends IDatabaseColumn> extends IDatabaseElement {
	String getName();

	List<C> getColumns();
}
