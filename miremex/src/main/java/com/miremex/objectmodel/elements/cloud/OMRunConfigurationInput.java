/*
 * An entry in a run configuration's input list that holds only a reference to an IInput element,
 * which is resolved through that reference.
 */
package com.miremex.objectmodel.elements.cloud;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;

public interface OMRunConfigurationInput extends NotEngineClass, OMAbstractModelElement {
	IReference<IInput> getInputReference();

	void setInputReference(IReference<IInput> input);
}
