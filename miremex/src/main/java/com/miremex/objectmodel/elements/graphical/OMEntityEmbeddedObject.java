/*
 * Marks a subtype of OMEmbeddedObject that adds no members of its own.
 */
package com.miremex.objectmodel.elements.graphical;

public interface OMEntityEmbeddedObject 
        extends 
            OMEmbeddedObject {
}
