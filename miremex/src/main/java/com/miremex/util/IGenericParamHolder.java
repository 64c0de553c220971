package com.miremex.util;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;

/**
 * What the generic parameters of an agent type stand for inside one chain of embedded objects
 * (see com.miremex.util.generic.GenericParamHolder).
 *
 * @param <T> the embedded object type
 */
public interface IGenericParamHolder<T> {
	OMGenericParameterSubstitute getGenericParameterValue(T object, OMGenericParameter genericParameter);

	String substituteGenericForType(String type, T object);

	OMActiveObjectClass getAOCFromName(OMActiveObjectClass genericContainer, T object, String typeName);
}
