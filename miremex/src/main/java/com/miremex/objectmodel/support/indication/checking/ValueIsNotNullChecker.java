package com.miremex.objectmodel.support.indication.checking;

/**
 * A value is valid when it is set.
 */
public class ValueIsNotNullChecker implements ValueChecker {

	@Override
	public boolean isValid(Object data) {
		return data != null;
	}
}
