package com.miremex.objectmodel.support.indication.checking;

import com.miremex.objectmodel.elements.ICodeValue;

import java.util.Collection;

/**
 * A value is valid when it is there and not blank: a text or code with more than white space, or a
 * collection with an element.
 */
public class ValueIsNotEmptyChecker implements ValueChecker {

	@Override
	public boolean isValid(Object data) {
		if (data instanceof ICodeValue) {
			data = ((ICodeValue) data).getCode();
		}
		if (data instanceof String) {
			return !((String) data).trim().isEmpty();
		}
		if (data instanceof Collection<?>) {
			return !((Collection<?>) data).isEmpty();
		}
		return data != null;
	}
}
