package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * A conveyor network node that conveyors can be connected to.
 */
public interface IConnectableConveyorNode {
}
