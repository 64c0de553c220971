package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

/**
 * A conveyor network node that conveyors can be connected to.
 */
public interface IConnectableConveyorNode extends IConnectable {
}
