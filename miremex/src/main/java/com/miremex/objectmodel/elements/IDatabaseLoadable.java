package com.miremex.objectmodel.elements;

/**
 * An element whose data may be loaded from the model database instead of being typed in.
 */
public interface IDatabaseLoadable {
	public boolean isLoadFromDatabase();
}
