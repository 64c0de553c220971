package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.variables.OMAuxVariable;

import java.util.Collections;
import java.util.List;

/**
 * The system dynamics variables of an agent type as the generated code computes them: its dynamic
 * (auxiliary) variables in an order in which each is computed after those its formula reads.
 */
public final class lf {

	private static final lf EMPTY = new lf(Collections.emptyList());

	private final List<OMAuxVariable> auxiliaryOrder;

	lf(List<OMAuxVariable> auxiliaryOrder) {
		this.auxiliaryOrder = Collections.unmodifiableList(auxiliaryOrder);
	}

	/**
	 * @return the variables of a class that was not preprocessed: none
	 */
	public static lf cm() {
		return EMPTY;
	}

	public List<OMAuxVariable> getAuxiliaryOrder() {
		return auxiliaryOrder;
	}
}
