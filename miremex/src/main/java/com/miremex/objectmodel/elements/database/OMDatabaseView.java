package com.miremex.objectmodel.elements.database;

/**
 * This element wraps information about data view present in database.
 */
public interface OMDatabaseView extends OMAbstractDatabaseTable<OMDatabaseViewColumn> {
	
	/**
	 * A text query which create a view from database data.
	 * 
	 * @forGeneratedApiUse
	 */
	String getDefinition();

	/**
	 * A text query which create a view from database data.
	 * 
	 * @forGeneratedApiUse
	 */
	void setDefinition(String definition);
	
	/**
	 * The invalid flag is stored next to the definition. Nothing here derives it from the
	 * definition text.
	 */
	public boolean isInvalid();
	public void setInvalid(boolean invalid);

}
