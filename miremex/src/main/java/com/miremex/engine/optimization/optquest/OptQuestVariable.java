/*
 * Base for the wrapped variables: subclasses assign oqVariable, and the name is read and written
 * through it, so name calls made before that assignment throw NullPointerException.
 */
package com.miremex.engine.optimization.optquest;

import com.miremex.engine.optimization.IBoundedVariable;
import com.opttek.optquest.COptQuestVariable;

public abstract class OptQuestVariable implements IBoundedVariable {

	protected COptQuestVariable oqVariable;
	
	public COptQuestVariable getOQVariable() {
		return oqVariable;
	}
	
	public void setName(String name) {
		
		oqVariable.SetName(name);
	}
	
	public String getName() {
		return oqVariable.GetName();
	}

	/**
	 * Each subclass converts between the solver's double and the value type it exposes.
	 */
	public abstract Object convertToObject(double value);

	public abstract double convertToDouble(Object value);	
}
