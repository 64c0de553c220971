package com.miremex.objectmodel.elements.graphical;

/**
 * An embedded object whose agents are the entities of a library block.
 */
public class EntityEmbeddedObject extends EmbeddedObject implements OMEntityEmbeddedObject {

	public EntityEmbeddedObject() {
		super();
	}
}
