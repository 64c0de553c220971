/*
 * Continuous variable backed by a library continuous variable. set assigns the name and then both
 * bounds, parsing the bound strings as doubles, and values pass through unchanged as Double.
 */
package com.miremex.engine.optimization.optquest;

import com.miremex.engine.optimization.IContinuousVariable;
import com.opttek.optquest.COptQuestContinuousVariable;
import com.opttek.optquest.COptQuestException;

public class OptQuestContinuousVariable extends OptQuestVariable implements IContinuousVariable {
	
	
	public OptQuestContinuousVariable() {
		oqVariable = new COptQuestContinuousVariable();
	}
	
	public void set(String name, String min, String max) {
		
		setName(name);
		setMin(min);
		setMax(max);
	}

	/**
	 * A non-numeric string throws NumberFormatException from Double.valueOf, and a library
	 * rejection is rethrown unchecked through OptQuestUtils.
	 */
	public void setMin(String min) {
		try {
			oqVariable.SetLowerBound(Double.valueOf(min));
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		}
	}
	
	public void setMax(String max) {
		try {
			oqVariable.SetUpperBound(Double.valueOf(max));
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		}		
	}	
	
	public Object convertToObject(double value) {
		return value;
	}
	
	/**
	 * Only Double is accepted, so an Integer argument throws.
	 */
	public double convertToDouble(Object value) {
	  
		if (value instanceof Double) {
			return ((Double) value).doubleValue();
		} 
	  
		throw new RuntimeException("Unsupported optimization parameter type");	
	}
}
