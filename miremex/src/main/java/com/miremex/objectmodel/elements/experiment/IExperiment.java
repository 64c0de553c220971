/*
 * Declares the read-only data every experiment kind shares: name, model, VM arguments, maximum
 * memory, command-line arguments and a long id.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.OMModel;

public interface IExperiment {
	public String getName();
	public OMModel getModel();
	public String getVmArgs();
	public int getMaximumMemory();
	public String getCommandLineArguments();

	public long getId();
}
