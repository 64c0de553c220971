package com.miremex.objectmodel.elements.graphical.action;

/**
 * A loop block of an action chart that runs its body once and then again while its condition holds.
 */
public class DoWhileLoop extends AbstractLoop implements OMDoWhileLoop {

	public DoWhileLoop() {
		super();
	}

	public DoWhileLoop(String name) {
		super(name);
	}
}
