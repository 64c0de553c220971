/*
 * Lists the two collection kinds that an embedded object's collection can be based on.
 */
package com.miremex.objectmodel.elements.graphical;

public enum EmbeddedObjectCollectionType {
	ARRAY_LIST_BASED,
	LINKED_HASH_SET_BASED	;
}
