/*
 * Lists how an embedded object starts: empty, with a specified number, or loaded from a database.
 */
package com.miremex.objectmodel.elements.graphical;

public enum EmbeddedObjectInitializationType {
	EMPTY,
	SPECIFIED_NUMBER,
	LOAD_FROM_DATABASE	;
}
