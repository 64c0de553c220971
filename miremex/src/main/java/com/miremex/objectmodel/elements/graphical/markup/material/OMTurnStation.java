/*
 * Library-controlled conveyor node that also has a diameter; it declares no members of its own.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;

public interface OMTurnStation extends ILibraryControlledElement, IConveyorNodeWithDiameter, OMAbstractControlledConveyorNode {
}
