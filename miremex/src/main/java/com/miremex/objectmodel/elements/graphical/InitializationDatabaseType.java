/*
 * Lists how database records become agents: one per record, several per record, or a weighted
 * random choice.
 */
package com.miremex.objectmodel.elements.graphical;

public enum InitializationDatabaseType {
	ONE_AGENT_PER_DATABASE_RECORD,
	MULTIPLE_AGENTS_PER_RECORD,
	CHOOSE_RANDOMLY_BASED_ON_WEIGHT_COLUMN  
}
