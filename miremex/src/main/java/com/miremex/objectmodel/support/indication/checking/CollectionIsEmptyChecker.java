/*
 * Treats data as valid only when it is a Collection holding at least one element; anything else
 * fails.
 */
package com.miremex.objectmodel.support.indication.checking;

import java.util.Collection;

public class CollectionIsEmptyChecker implements ValueChecker {

	@Override
	public boolean isValid(Object data) {
		if (!(data instanceof Collection<?>))
			return false;
		Collection<?> cData = ((Collection<?>) data);
		return !cData.isEmpty();
	}

}
