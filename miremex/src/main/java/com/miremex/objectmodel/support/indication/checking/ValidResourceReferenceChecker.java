/*
 * Valid when data references a resource that exists; null data or a missing target fails, and
 * non-reference data throws ClassCastException.
 */
package com.miremex.objectmodel.support.indication.checking;

import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

public class ValidResourceReferenceChecker implements ValueChecker {

	@Override
	public boolean isValid(Object data) {
		if (data == null)
			return false;
		OMResourceReference omRef = (OMResourceReference)data;
		@SuppressWarnings("unchecked")
		OMResource resource = omRef.getElement();
		if (resource == null)
			return false;
		else return resource.isExists();
	}

}
