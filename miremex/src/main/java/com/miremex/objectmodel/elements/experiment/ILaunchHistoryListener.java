package com.miremex.objectmodel.elements.experiment;

/**
 * Told when the history of launched experiments changes.
 */
public interface ILaunchHistoryListener {
	/**
	 * @param latestLaunched the experiment launched last, or {@code null} if none is left
	 */
	void historyChanged(OMExperiment latestLaunched);
}
