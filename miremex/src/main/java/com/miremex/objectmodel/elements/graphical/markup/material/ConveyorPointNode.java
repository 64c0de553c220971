package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * A point node of a conveyor network where conveyors join.
 */
public class ConveyorPointNode extends AbstractConveyorNode implements OMConveyorPointNode {

	public ConveyorPointNode() {
		super();
	}

	public ConveyorPointNode(String name) {
		super(name);
	}
}
