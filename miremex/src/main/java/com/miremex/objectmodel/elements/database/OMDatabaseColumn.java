/*
 * A table column that adds SQL column settings to the contract shared with view columns, namely
 * auto-increment, default value, foreign key, index, not-null and unique. Of these, only the index
 * flag and the foreign key can be read here, and the rest are only set.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

public interface OMDatabaseColumn extends OMAbstractDatabaseColumn {

	/**
	 * forGeneratedApiUse
	 */
	void setAutoIncrement(boolean autoIncrement);

	/**
	 * forGeneratedApiUse
	 */
	void setDefaultValue(String defaultValue);

	@Override
	IReference<OMDatabaseColumn> getForeignKey();

	/**
	 * forGeneratedApiUse
	 */
	void setForeignKey(IReference<OMDatabaseColumn> foreignKey);

	boolean isIndex();

	/**
	 * forGeneratedApiUse
	 */
	void setIndex(boolean index);

	/**
	 * forGeneratedApiUse
	 */
	void setNotNull(boolean notNull);

	/**
	 * forGeneratedApiUse
	 */
	void setUnique(boolean unique);

}
