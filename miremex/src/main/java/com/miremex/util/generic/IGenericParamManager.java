package com.miremex.util.generic;

import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.util.IGenericParamHolder;

/**
 * The workspace manager that works out the generic parameters of embedded objects.
 */
public interface IGenericParamManager {
	IGenericParamHolder<OMEmbeddedObject> analyze(OMEmbeddedObject object);

	void invalidateCache();
}
