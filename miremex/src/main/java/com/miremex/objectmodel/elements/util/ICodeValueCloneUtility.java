package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * Copies a code value; <code>deep</code> also copies the model elements that the value holds.
 */
public interface ICodeValueCloneUtility {
	<T extends ICodeValue> T copyCodeValue(T value, boolean deep);
}
