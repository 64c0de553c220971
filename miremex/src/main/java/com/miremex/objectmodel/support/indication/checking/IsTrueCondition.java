package com.miremex.objectmodel.support.indication.checking;

/**
 * Holds when the property (a flag) is true.
 */
public class IsTrueCondition implements Condition {

	@Override
	public boolean isTrue(Object data) {
		return Boolean.TRUE.equals(data);
	}
}
