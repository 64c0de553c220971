/*
 * Valid only when data is a DimensionsValue whose current list is non-empty; null and other types
 * fail.
 */
package com.miremex.objectmodel.support.indication.checking;

import com.miremex.objectmodel.support.propertysource.utils.DimensionsValue;

public class DimensionChecker implements ValueChecker {

	@Override
	public boolean isValid(Object data) {
		if (!(data instanceof DimensionsValue))
			return false;
		DimensionsValue cData = ((DimensionsValue) data);
		return !cData.getCurrentList().isEmpty();
	}
}
