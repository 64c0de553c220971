/*
 * Discrete variable whose library type set picks from the data type and step: INTEGER with step 1
 * gets an integer variable, every other case gets a discrete variable with that step size. The
 * constructor creates no library object, so set must run before any inherited method that reads
 * oqVariable. Values come back as int or double according to the data type.
 */
package com.miremex.engine.optimization.optquest;

import com.miremex.engine.optimization.DiscreteParameterDataType;
import com.miremex.engine.optimization.IDiscreteVariable;
import com.opttek.optquest.COptQuestDiscreteVariable;
import com.opttek.optquest.COptQuestException;
import com.opttek.optquest.COptQuestIntegerVariable;

public class OptQuestDiscreteVariable extends OptQuestVariable implements IDiscreteVariable {
	
	private DiscreteParameterDataType dataType;
	
	public void set(String name, DiscreteParameterDataType dataType, String min, String max, String step) {
		
		this.dataType = dataType;
		try {
			switch (dataType) {
				case INTEGER:					
					// The step is parsed as an int here, so for INTEGER a step such as '0.5'
					// throws NumberFormatException, while step '2' gives a discrete variable with
					// step 2.0.
					if (Integer.valueOf(step) != 1) {
						this.oqVariable = new COptQuestDiscreteVariable();
						((COptQuestDiscreteVariable)oqVariable).SetStepSize(Double.valueOf(step));
					}
					else {
						this.oqVariable = new COptQuestIntegerVariable();
					}
					break;

				case DOUBLE:
					this.oqVariable = new COptQuestDiscreteVariable();
					((COptQuestDiscreteVariable) this.oqVariable).SetStepSize(Double.valueOf(step));

					break;
			}
			
			// Name and bounds are set after the switch because the library object exists only once
			// a case has created it.
			oqVariable.SetName(name);			
			oqVariable.SetLowerBound(Double.valueOf(min));
			oqVariable.SetUpperBound(Double.valueOf(max));
		
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		}
	}
	
	public DiscreteParameterDataType getDataType() {
		return dataType;
	}
	
	public Object convertToObject(double value) {
  
		switch (dataType) {
			case INTEGER:
				// The cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
				return (int) value;
			case DOUBLE:
				return value;
			default:
				throw new RuntimeException("Unsupported data type");		
		}			
	}
	
	/**
	 * Accepts Integer or Double whatever the dataType; any other type throws.
	 */
	public double convertToDouble(Object value) {
	  
		if (value instanceof Integer) {
			return ((Integer)value).doubleValue();
		} 

		if (value instanceof Double) {
			return ((Double)value).doubleValue();
		}
		
		throw new RuntimeException("Unsupported optimization parameter type");
	}

}
