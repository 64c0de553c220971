/*
 * Holds when data is not the same object as expected; null passes unless expected is null.
 */
package com.miremex.objectmodel.support.indication.checking;

public class IsNotEqual implements Condition {

	private Object expected;
	
	public IsNotEqual(Object expected) {
		this.expected = expected;
	}
	
	@Override
	public boolean isTrue(Object data) {
		return data != expected;
	}

}
