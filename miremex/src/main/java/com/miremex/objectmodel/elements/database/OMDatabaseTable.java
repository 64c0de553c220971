package com.miremex.objectmodel.elements.database;

/**
 * A table whose columns are OMDatabaseColumn, adding import and caching flags.
 */
public interface OMDatabaseTable extends OMAbstractDatabaseTable<OMDatabaseColumn> {
	
	/**
	 * @forGeneratedApiUse
	 */
	boolean isAutoImport();

	/**
	 * If table cached into memory.
	 */
	boolean isCached();

	/**
	 * forGeneratedApiUse
	 */
	void setCached(boolean cached);

}
