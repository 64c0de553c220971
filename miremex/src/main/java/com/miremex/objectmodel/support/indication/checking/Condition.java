package com.miremex.objectmodel.support.indication.checking;

/**
 * Tells whether a property value meets a condition, e.g. under which another property is checked.
 */
public interface Condition {
	boolean isTrue(Object data);
}
