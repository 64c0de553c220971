package com.miremex.objectmodel.support.indication.checking;

/**
 * Holds whatever the value: the linked property is always checked.
 */
public class TrueCondition implements Condition {

	@Override
	public boolean isTrue(Object data) {
		return true;
	}
}
