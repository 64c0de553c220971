/*
 * A library-controlled conveyor node type that declares no members of its own.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;

public interface OMTransferTable extends ILibraryControlledElement, OMAbstractControlledConveyorNode {
}
