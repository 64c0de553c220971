/*
 * Describes an element that supplies a code value in place of a generic parameter. It reaches that
 * parameter through an item reference, not by holding the parameter object itself.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.util.IAMEWithoutId;

public interface OMGenericParameterSubstitute extends NotEngineClass, OMAbstractModelElement, IAMEWithoutId
{
	public OMItemReference<OMGenericParameter> getGenericParameterReference();

	public void setGenericParameterReference(OMItemReference<OMGenericParameter> ref);

	public IStringCodeValue getValue();

	public void setValue(IStringCodeValue val);

	/**
	 * This deprecated getter and setter pair exposes an embedded object tied to this substitute;
	 * new code should avoid it.
	 */
	@Deprecated
	OMEmbeddedObject getEmbeddedObjectOfTmpGPS();

	@Deprecated
	void setEmbeddedObjectOfTmpGPS(OMEmbeddedObject eo);
}
