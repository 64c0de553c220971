package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * An input of a cloud run configuration: a reference to the parameter or other element the user
 * may set in the cloud.
 */
public class RunConfigurationInput extends AbstractModelElement implements OMRunConfigurationInput {

	@Property("Input Reference")
	private IReference<IInput> inputReference;

	public RunConfigurationInput() {
		super();
	}

	public RunConfigurationInput(IReference<IInput> inputReference) {
		super();
		this.inputReference = inputReference;
	}

	@Override
	public IReference<IInput> getInputReference() {
		return inputReference;
	}

	@Override
	public void setInputReference(IReference<IInput> inputReference) {
		IReference<IInput> old = this.inputReference;
		this.inputReference = inputReference;
		firePropertyChange("Input Reference", old, inputReference);
	}
}
