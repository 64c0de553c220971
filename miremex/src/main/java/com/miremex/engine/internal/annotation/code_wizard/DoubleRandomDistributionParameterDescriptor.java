/*
 * Parses parameter text into a Double and prints the stored value back, dropping the fractional
 * part when the value is a whole number.
 */
package com.miremex.engine.internal.annotation.code_wizard;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public class DoubleRandomDistributionParameterDescriptor extends RandomDistributionParameterDescriptor<Double> {

	public DoubleRandomDistributionParameterDescriptor(String parameterName, String javadoc) {
		super(parameterName, javadoc);
	}

	@Override
	public Double valueOf(String stringInput) {
		return Double.valueOf(stringInput);
	}

	@Override
	public String getStringValue() {
    	// A whole value prints as an integer, so 3.0 gives "3" while 2.5 gives "2.5". Values
    	// outside the int range, such as 1e10, fail the test because intValue saturates, so they
    	// print via toString as "1.0E10".
    	if ( value.intValue() == (double)value) {
    		return String.valueOf(value.intValue());
    	} else {
    		return value.toString();
    	}
	}


}
