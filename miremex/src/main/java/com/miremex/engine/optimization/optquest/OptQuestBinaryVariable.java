/*
 * Binary decision variable backed by a library binary variable, mapping solver doubles to Boolean
 * and back.
 */
package com.miremex.engine.optimization.optquest;

import com.miremex.engine.optimization.IBinaryVariable;
import com.opttek.optquest.COptQuestBinaryVariable;

public class OptQuestBinaryVariable extends OptQuestVariable implements IBinaryVariable {
	
	public OptQuestBinaryVariable() {
		oqVariable = new COptQuestBinaryVariable();
	}
	
	public void set(String name) {
		
		setName(name);
	}

	/**
	 * Only exactly 1.0 maps to true; any other value, such as 0.999, gives false.
	 */
	public Object convertToObject(double value) {
		return value == 1.0;
	}
	
	/**
	 * Returns 1 or 0 for a Boolean value; any other value throws.
	 */
	public double convertToDouble(Object value) {
	  
		if (value instanceof Boolean) {
			if (value == Boolean.TRUE) return 1d;
			if (value == Boolean.FALSE) return 0d;
		} 
	  
		throw new RuntimeException("Unsupported optimization parameter type");	
	}
}
