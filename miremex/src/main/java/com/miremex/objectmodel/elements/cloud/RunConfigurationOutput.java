package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * An output of a cloud run configuration: a reference to the output or chart whose result the
 * cloud shows.
 */
public class RunConfigurationOutput extends AbstractModelElement implements OMRunConfigurationOutput {

	@Property("Output Reference")
	private IReference<IOutput> outputReference;

	public RunConfigurationOutput() {
		super();
	}

	public RunConfigurationOutput(IReference<IOutput> outputReference) {
		super();
		this.outputReference = outputReference;
	}

	@Override
	public IReference<IOutput> getOutputReference() {
		return outputReference;
	}

	@Override
	public void setOutputReference(IReference<IOutput> outputReference) {
		IReference<IOutput> old = this.outputReference;
		this.outputReference = outputReference;
		firePropertyChange("Output Reference", old, outputReference);
	}
}
