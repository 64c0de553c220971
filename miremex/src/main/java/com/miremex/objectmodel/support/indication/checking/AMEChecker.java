package com.miremex.objectmodel.support.indication.checking;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/** This is a strategy for an AME checking. */
public interface AMEChecker {

	/**
	 * Returns problems relevant to the given property. Implementations must return an empty array
	 * rather than null, because CompoundChecker passes the result straight to Arrays.asList.
	 */
	PropertyProblem[] validate(OMAbstractModelElement subject, String propertyName);
	/**
	 * Returns every problem of the element. The same non-null contract applies.
	 */
	PropertyProblem[] validate(OMAbstractModelElement subject);
}
