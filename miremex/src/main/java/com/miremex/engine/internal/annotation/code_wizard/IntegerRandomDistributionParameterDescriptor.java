/*
 * Integer-typed parameter descriptor whose text input is parsed as a decimal integer.
 */
package com.miremex.engine.internal.annotation.code_wizard;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public class IntegerRandomDistributionParameterDescriptor extends RandomDistributionParameterDescriptor<Integer> {

	public IntegerRandomDistributionParameterDescriptor(String parameterName, String javadoc) {
		super(parameterName, javadoc);
	}

	@Override
	public Integer valueOf(String stringInput) {
		// Text that is not a whole number, such as "2.5", makes Integer.valueOf throw
		// NumberFormatException.
		return Integer.valueOf(stringInput);
	}

}
