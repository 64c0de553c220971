/*
 * Library-controlled conveyor node with a diameter, declaring no members beyond those it inherits.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;

public interface OMTurntable extends ILibraryControlledElement, IConveyorNodeWithDiameter, OMAbstractControlledConveyorNode {
}
