/*
 * Declares one boolean test that callers apply to a model element.
 */
package com.miremex.application;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface IDecorationCheck {

	public boolean isDecorationRequired(OMAbstractModelElement element);
}
