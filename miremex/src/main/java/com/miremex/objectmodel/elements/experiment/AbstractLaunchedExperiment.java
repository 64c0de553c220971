/*
 * Base for experiments that launch with their own generated code. It holds an import text,
 * additional class code, command-line arguments, VM arguments and a maximum memory value, each
 * with a getter and a setter. Each setter keeps the old value and fires a change event under a
 * fixed name. Only the import text and the additional code carry @Property values, which equal
 * their event names.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * An experiment launched by its own generated code in a Java machine of its own (custom and test
 * experiments): its imports and additional class code, and the machine's arguments and memory.
 */
public abstract class AbstractLaunchedExperiment extends AbstractModelElement {

	@Property("Import Text")
	private String importText = "";

	@Property("Additional Code")
	private String additionalCode = "";

	/**
	 * Starts empty, like the other text fields, so none of them is null unless a setter stores
	 * null.
	 */
	private String commandLineArguments = "";

	/**
	 * Defaults to 512. No range is checked here, so the setter stores any int, zero or negative
	 * included.
	 */
	private int maximumMemory = 512;

	private String vmArgs = "";

	protected AbstractLaunchedExperiment() {
		super();
	}

	protected AbstractLaunchedExperiment(String name) {
		super(name);
	}

	public String getImportText() {
		return importText;
	}

	public void setImportText(final String importText) {
		String old = this.importText;
		// The old text is captured before the overwrite so that the Import Text event carries both
		// values.
		this.importText = importText;
		firePropertyChange("Import Text", old, importText);
	}

	public String getAdditionalCode() {
		return additionalCode;
	}

	public void setAdditionalCode(final String additionalCode) {
		String old = this.additionalCode;
		this.additionalCode = additionalCode;
		firePropertyChange("Additional Code", old, additionalCode);
	}

	public String getCommandLineArguments() {
		return commandLineArguments;
	}

	public void setCommandLineArguments(final String commandLineArguments) {
		String old = this.commandLineArguments;
		this.commandLineArguments = commandLineArguments;
		firePropertyChange("Command Line Arguments", old, commandLineArguments);
	}

	public int getMaximumMemory() {
		return maximumMemory;
	}

	public void setMaximumMemory(final int maximumMemory) {
		// The ints are boxed when passed to firePropertyChange, so the event carries Integer old
		// and new values.
		int old = this.maximumMemory;
		this.maximumMemory = maximumMemory;
		firePropertyChange("Maximum Memory", old, maximumMemory);
	}

	public String getVmArgs() {
		return vmArgs;
	}

	public void setVmArgs(final String vmArgs) {
		String old = this.vmArgs;
		this.vmArgs = vmArgs;
		// Fires under the name Vm Args, which has no @Property field annotation to match.
		firePropertyChange("Vm Args", old, vmArgs);
	}
}
