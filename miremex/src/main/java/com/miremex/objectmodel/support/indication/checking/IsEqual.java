/*
 * Holds only when data is the same object as expected, compared with ==.
 */
package com.miremex.objectmodel.support.indication.checking;

public class IsEqual implements Condition {

	private Object expected;
	
	public IsEqual(Object expected) {
		this.expected = expected;
	}
	
	@Override
	public boolean isTrue(Object data) {
		return data == expected;
	}

}
