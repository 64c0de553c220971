package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * An experiment run by its own code: the code, with its imports and additional class code, and
 * the settings of the Java machine it is launched in.
 */
public class CustomExperiment extends AbstractLaunchedExperiment implements OMCustomExperiment {

	@Property("Code")
	private String code = "";

	public CustomExperiment() {
		super();
	}

	public CustomExperiment(String name) {
		super(name);
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public void setCode(final String code) {
		String old = this.code;
		this.code = code;
		firePropertyChange("Code", old, code);
	}
}
