package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.variables.OMAbstractFormulaVariable;

import java.util.Collections;
import java.util.List;

/**
 * The system dynamics variables of an agent type as the generated code computes them: its dynamic
 * (auxiliary) variables and flows in an order in which each is computed after those its formula reads.
 */
public final class PreprocessedSDVariables {

	private static final PreprocessedSDVariables EMPTY = new PreprocessedSDVariables(Collections.emptyList());

	private final List<OMAbstractFormulaVariable> auxiliaryOrder;

	PreprocessedSDVariables(List<OMAbstractFormulaVariable> auxiliaryOrder) {
		this.auxiliaryOrder = Collections.unmodifiableList(auxiliaryOrder);
	}

	/**
	 * @return the variables of a class that was not preprocessed: none
	 */
	public static PreprocessedSDVariables none() {
		return EMPTY;
	}

	public List<OMAbstractFormulaVariable> getAuxiliaryOrder() {
		return auxiliaryOrder;
	}
}
