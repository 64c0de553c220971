package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * An experiment run by its own code: the code, with its imports and additional class code, and
 * the settings of the Java machine it is launched in.
 */
public class CustomExperiment extends AbstractModelElement implements OMCustomExperiment {

	private String code = "";

	private String importText = "";

	private String additionalCode = "";

	private String commandLineArguments = "";

	private int maximumMemory = 512;

	private String vmArgs = "";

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

	@Override
	public String getImportText() {
		return importText;
	}

	@Override
	public void setImportText(final String importText) {
		String old = this.importText;
		this.importText = importText;
		firePropertyChange("Import Text", old, importText);
	}

	@Override
	public String getAdditionalCode() {
		return additionalCode;
	}

	@Override
	public void setAdditionalCode(final String additionalCode) {
		String old = this.additionalCode;
		this.additionalCode = additionalCode;
		firePropertyChange("Additional Code", old, additionalCode);
	}

	@Override
	public String getCommandLineArguments() {
		return commandLineArguments;
	}

	@Override
	public void setCommandLineArguments(final String commandLineArguments) {
		String old = this.commandLineArguments;
		this.commandLineArguments = commandLineArguments;
		firePropertyChange("Command Line Arguments", old, commandLineArguments);
	}

	@Override
	public int getMaximumMemory() {
		return maximumMemory;
	}

	@Override
	public void setMaximumMemory(final int maximumMemory) {
		int old = this.maximumMemory;
		this.maximumMemory = maximumMemory;
		firePropertyChange("Maximum Memory", old, maximumMemory);
	}

	@Override
	public String getVmArgs() {
		return vmArgs;
	}

	@Override
	public void setVmArgs(final String vmArgs) {
		String old = this.vmArgs;
		this.vmArgs = vmArgs;
		firePropertyChange("Vm Args", old, vmArgs);
	}
}
