package com.miremex.objectmodel.support.indication.checking;

/**
 * Tells whether a property value is acceptable.
 */
public interface ValueChecker {
	boolean isValid(Object data);
}
