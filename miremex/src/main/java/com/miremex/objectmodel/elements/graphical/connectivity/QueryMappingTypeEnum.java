package com.miremex.objectmodel.elements.graphical.connectivity;

/**
 * Where a query puts the rows it reads: into the agents of an embedded object, or into a collection.
 */
public enum QueryMappingTypeEnum {
	ACTIVE_OBJECT, COLLECTION
}
