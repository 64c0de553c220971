package com.miremex.objectmodel.elements.graphical.action;

/**
 * A loop block of an action chart that checks its condition before each turn of its body.
 */
public class WhileLoop extends AbstractLoop implements OMWhileLoop {

	public WhileLoop() {
		super();
	}

	public WhileLoop(String name) {
		super(name);
	}
}
