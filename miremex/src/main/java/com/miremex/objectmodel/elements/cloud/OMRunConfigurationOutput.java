/*
 * An entry in a run configuration's output list that wraps a reference to an IOutput, so the
 * output element itself is reached through the reference.
 */
package com.miremex.objectmodel.elements.cloud;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;

public interface OMRunConfigurationOutput extends NotEngineClass, OMAbstractModelElement {
	IReference<IOutput> getOutputReference();

	void setOutputReference(IReference<IOutput> output);
}
