/*
 * A conveyor node that adds nothing to OMAbstractConveyorNode.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

public interface OMConveyorPointNode extends OMAbstractConveyorNode {

}
