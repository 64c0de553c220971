package com.miremex.objectmodel.elements.graphical.variables;

/**
 * A shadow of a system dynamics variable: the variable shown again elsewhere in the diagram.
 */
public class Shadow extends Variable implements OMShadow {

	public Shadow() {
		super();
	}
}
