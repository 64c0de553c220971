package com.miremex.objectmodel.elements.graphical.variables;

/**
 * An auxiliary variable of system dynamics, computed by its formula at each time.
 */
public class AuxVariable extends AbstractFormulaVariable implements OMAuxVariable {

	public AuxVariable() {
		super();
	}
}
