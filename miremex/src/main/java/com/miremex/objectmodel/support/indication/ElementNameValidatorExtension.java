/*
 * Contract for extra name checks that ElementNameValidation runs, in registration order, for
 * element classes assignable to each extension's registered class.
 */
package com.miremex.objectmodel.support.indication;

import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.util.Status;

public interface ElementNameValidatorExtension {
	
	public Status elementNameValidation(Class<?> elementClass, String name, OMAbstractModelElement el , IReadContainer parent, boolean validateForDuplicates);

}
